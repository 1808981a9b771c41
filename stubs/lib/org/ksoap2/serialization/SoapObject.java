// Stand-in for ksoap2's org.ksoap2.serialization.SoapObject: no registry here serves ksoap2;
// only the members this app calls. Properties are kept in order by name; a value is a String
// (leaf text) or a nested SoapObject, or whatever the app passed to addProperty.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    final String namespace;
    final String name;
    final List<String> propertyNames = new ArrayList<String>();
    final List<Object> propertyValues = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    /** The first property with this name; throws when there is none. */
    public Object getProperty(String name) {
        int i = propertyNames.indexOf(name);
        if (i < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return propertyValues.get(i);
    }

    public boolean hasProperty(String name) {
        return propertyNames.contains(name);
    }
}
