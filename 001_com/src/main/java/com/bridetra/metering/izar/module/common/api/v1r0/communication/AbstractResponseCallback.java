package com.bridetra.metering.izar.module.common.api.v1r0.communication;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

import java.io.IOException;

/**
 * The Class AbstractResponseCallback.
 *
 * @param <T>
 *          the generic type
 */
@ApiBeanMarker
public abstract class AbstractResponseCallback<T> {

  /**
   * This type drives both the type check and the cast in notifyResponse.
   */
  private final Class<T> responseType;

  /**
   * Instantiates a new response callback.
   *
   * @param responseType
   *          the response type
   */
  public AbstractResponseCallback(final Class<T> responseType) {
    this.responseType = responseType;
  }

  /**
   * Notify response.
   *
   * @param response
   *          the response
   */
  public final void notifyResponse(final Object response) {
    // A null response goes to onNotSupported, so onResponse never receives null.
    if (responseType.isInstance(response)) {
      onResponse(responseType.cast(response));
    } else {
      onNotSupported();
    }
  }

  /**
   * On not supported.
   */
  public final void onNotSupported() {
    // Subclasses learn about an unsupported type only through onError, as an IOException.
    onError(new IOException("Type not supported"));
  }

  /**
   * On response.
   *
   * @param response
   *          the response
   */
  public abstract void onResponse(final T response);

  /**
   * On error.
   *
   * @param exception
   *          the exception
   */
  public abstract void onError(final IOException exception);
}
