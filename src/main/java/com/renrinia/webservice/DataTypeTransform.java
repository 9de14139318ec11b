/*
 * Converts constants of the given enum class to and from text by matching toString, so DataType
 * round-trips through its codes.
 */
package com.renrinia.webservice;

import org.simpleframework.xml.transform.Transform;

class DataTypeTransform implements Transform<Enum> {
    private final Class type;

    public DataTypeTransform(Class type) {
        this.type = type;
    }

    @Override
    public Enum read(String value) throws Exception {
        // Linear search over the constants. Text that matches none of them, such as an unknown
        // code, returns null instead of throwing.
        for(Object o : type.getEnumConstants()){
            if(o.toString().equals(value)){
                return (Enum)o;
            }
        }
        return null;
    }

    @Override
    public String write(Enum value) throws Exception {
        return value.toString();
    }
}
