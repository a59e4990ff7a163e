/*
 * Gson InstanceCreator that returns a new, default Document_View_Data for every request, whatever
 * the requested type.
 */
package com.misavia.profile;

import com.data.model.Document_View_Data;
import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

public class NewsProviderInstanceCreator implements InstanceCreator<Document_View_Data> {

    private int context;

    @Override
    public Document_View_Data createInstance(Type type) {
        return new Document_View_Data();
    }
}
