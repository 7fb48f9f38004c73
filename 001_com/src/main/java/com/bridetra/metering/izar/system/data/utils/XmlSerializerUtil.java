/*
 * Reads and writes objects as XML through one shared Simple XML Persister built with an
 * AnnotationStrategy, so every call uses the same serializer and its annotation-driven converters.
 * Each method passes its arguments straight to that serializer.
 */
package com.bridetra.metering.izar.system.data.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

/**
 * Wrapper class to hide third party libraries.
 *
 */
public final class XmlSerializerUtil {

    /**Persister*/
	private static final Serializer serializer = new Persister(new AnnotationStrategy());

    public static <T> T read(Class<T> clazz, InputStream inputStream) throws IOException {
        try {
            return serializer.read(clazz, inputStream);
        } catch (Exception e) {
            // Any serializer failure is rethrown as an IOException that keeps the original
            // exception as its cause.
            throw new IOException(e);
        }
    }

    public static void write(Object source, OutputStream outputStream) throws IOException {
        try {
            serializer.write(source, outputStream);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void write(Object source, Writer writer) throws IOException {
        try {
            serializer.write(source, writer);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

}
