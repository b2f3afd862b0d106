/*
 * Stateless identity holder: any two instances of exactly the same class are equal and share a
 * hash code taken from the class name, and the copy constructor only rejects null.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 用户身份信息。
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public UserInfo() {

    }

    public UserInfo(UserInfo source) {
        if (source == null) {
            throw new IllegalArgumentException("UserInfo(UserInfo): argument is null");
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Comparing getClass instead of using instanceof keeps equality symmetric when subclasses
        // exist.
        return obj != null && obj.getClass() == getClass();
    }

    @Override
    public int hashCode() {
        return getClass().getName().hashCode();
    }
}
