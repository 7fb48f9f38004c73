package com.bridetra.metering.izar.system.data.dictionary.entity;

import java.util.Objects;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Simple XML mapping of one "semantic" element of the izar module mappings: the uid of a
 * semantic value of the readout module.
 */
@Root(name = "semantic")
public final class SemanticIdentifier
{
    @Attribute(name = "uid")
    private final String uid;

    public SemanticIdentifier(@Attribute(name = "uid") final String uid)
    {
        this.uid = uid;
    }

    public final String getUid()
    {
        return this.uid;
    }

    @Override
    public final int hashCode()
    {
        return Objects.hashCode(this.uid);
    }

    @Override
    public final boolean equals(Object obj)
    {
        return obj instanceof SemanticIdentifier && Objects.equals(this.uid, ((SemanticIdentifier) obj).uid);
    }
}
