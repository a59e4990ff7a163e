/*
 * Models a response holding an error message and lists of error and success strings, with a custom
 * Gson deserializer. When the JSON has an error key, the deserializer accepts either an array or a
 * single value, and the single value is wrapped into a one-element list. Every other input is
 * handed unchanged to a plain Gson to map field by field.
 */
package com.data.model;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Retailer {
    private String errormsg;
    /**
     * Both lists are null unless the JSON supplies them or a setter is called; the deserializer
     * ensures error is a list even when the JSON gives one string.
     */
    private ArrayList<String> error;
    private ArrayList<String> success;

    public String getErrormsg() {
        return errormsg;
    }

    public void setErrormsg(String errormsg) {
        this.errormsg = errormsg;
    }

    public ArrayList<String> getSuccess() {
        return success;
    }

    public void setSuccess(ArrayList<String> success) {
        this.success = success;
    }

    public ArrayList<String> getError() {
        return error;
    }

    public void setError(ArrayList<String> error) {
        this.error = error;
    }


    /**
     * Converts one JSON element into a Retailer; each branch builds a new Gson with no custom
     * adapters, so parsing inside it does not call this deserializer again.
     */
    public static class OptionsDeserilizer
            implements JsonDeserializer<Retailer>
    {
        @Override
        public Retailer deserialize(JsonElement row, Type arg1, JsonDeserializationContext arg2) throws JsonParseException {


            // getAsJsonObject throws IllegalStateException if the element is not a JSON object,
            // such as an array or a primitive.
            JsonObject jsonObject = row.getAsJsonObject();

            Retailer retailer=null;
            System.out.println("Retailer  "+jsonObject);
            // Only the error key gets special handling; success is always left to Gson's default
            // list mapping.
            if(jsonObject.has("error")) {
                if ((jsonObject.get("error").isJsonArray())) {
                    System.out.println("error-----cccc Arry"+row);
                    // When error is already an array, the whole object matches the field types and
                    // is parsed directly.
                    return new Gson().fromJson(jsonObject.toString(), Retailer.class);
                } else {
                    // a single error string is wrapped into a one-element list
                    String err = jsonObject.get("error").getAsString();
                    System.out.println("error-----cccc  String");
                    ArrayList<String> arrayerror = new ArrayList<String>();
                    arrayerror.add(err);
                   // The other fields are read from a copy without error, then error is set.
                   JsonObject rest = new Gson().fromJson(jsonObject.toString(), JsonObject.class);
                   // Removing the key before mapping prevents Gson from trying to read a single
                   // string into the ArrayList field, which would fail.
                   rest.remove("error");
                   retailer = new Gson().fromJson(rest, Retailer.class);
                    retailer.setError(arrayerror);
                }
            }
            else
            {
                System.out.println("SU-----cccc");

                return new Gson().fromJson(jsonObject.toString(), Retailer.class);
            }
            // Only the single-value branch reaches this line, so retailer has been set by then.
            return retailer;
        }
    }

}
