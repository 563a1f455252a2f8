/*
 * Contract for types that build an EzJson result from a JSON string, possibly throwing.
 */
package com.torvidor.common.bean;

public interface EzJson {
    EzJson parse( String json ) throws Exception;
}
