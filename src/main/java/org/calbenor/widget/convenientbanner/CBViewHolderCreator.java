/*
 * Factory contract: createHolder supplies one holder of the caller's chosen type.
 */
package org.calbenor.widget.convenientbanner;

public interface CBViewHolderCreator<Holder> {
    public Holder createHolder();
}
