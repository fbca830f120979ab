/*
 * Empty abstract parent that makes its subclasses Serializable and Cloneable.
 */
package com.jaldavex.hidok.entity;

import java.io.Serializable;

abstract class BaseEntity implements Serializable, Cloneable {

}
