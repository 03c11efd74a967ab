package com.dream.magic.fido.uaf.protocol;

import com.dream.magic.fido.uaf.exception.InvalidException;

/**
 * A base interface for UAF protocol messages.
 *
 */
public interface UAFObject {

    /**
     * Overwrites this object's fields from the parsed JSON rather than returning a new instance.
     */
    void fromJSON(String json) throws InvalidException;

    String toJSON();

    void validate() throws InvalidException;
}
