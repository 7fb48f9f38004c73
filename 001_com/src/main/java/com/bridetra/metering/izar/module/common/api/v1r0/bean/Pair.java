package com.bridetra.metering.izar.module.common.api.v1r0.bean;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

import java.io.Serializable;
import java.util.Objects;

/**
 * Identify two object but not in sequence like <code>Map#Entry</code>.
 *
 * @param <T> Type of element 1.
 * @param <U> Type of element 2.
 */
@ApiBeanMarker
@SuppressWarnings("PMD.AvoidDuplicateLiterals")
public final class Pair<T, U> implements Serializable
{

    private static final long serialVersionUID = -7837402557239700746L;

    /**
     * Both elements are serialized with the pair, so a deserialized pair keeps both values.
     */
    private T elt1;
    private U elt2;

    /**
     * Default constructor.
     */
    public Pair()
    {
        // nothing to do.
    }

    /**
     * Full constructor.
     *
     * @param elt1 First element.
     * @param elt2 Second element.
     */
    public Pair(final T elt1, final U elt2)
    {
        this.elt1 = elt1;
        this.elt2 = elt2;
    }

    /**
     * The first element.
     *
     * @return Reference to {@link #elt1}.
     */
    public final T getElt1()
    {
        return elt1;
    }

    /**
     * Setter for {@link #elt1}.
     *
     * @param value New value of {@link #elt1}.
     */
    public final void setElt1(final T value)
    {
        this.elt1 = value;
    }

    /**
     * The second element.
     *
     * @return Reference to {@link #elt2}.
     */
    public final U getElt2()
    {
        return elt2;
    }

    /**
     * Setter for {@link #elt2}.
     *
     * @param value New value of {@link #elt2}.
     */
    public final void setElt2(final U value)
    {
        this.elt2 = value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int hashCode()
    {
        // Null elements are allowed and hash consistently with equals.
        return Objects.hash(elt1, elt2);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean equals(final Object obj)
    {
        boolean result = obj == this;
        // Compares elements only, so pairs with different type arguments but equal elements are
        // equal; the class is final, which keeps this symmetric.
        if (!result && obj instanceof Pair)
        {
            final Pair<?, ?> that = (Pair<?, ?>) obj;
            result = Objects.equals(this.elt1, that.elt1) && Objects.equals(this.elt2, that.elt2);
        }
        return result;
    }
}
