/*
 * Contract for beans that fill themselves from a JSON string and return the filled object.
 */
package com.example.paysdk.bean;

public interface EzJson {
    EzJson parse(String json) throws Exception;
}
