/*
 * Contract for parsers that fetch web data and store it.
 */
package com.dalnovik.hsf.parsers;

public interface IWebDataParser {
    public void getAndStoreWebData(Object params) throws Exception;
}
