/*
 * Holds one binary attachment for the XML messages: Name and Data child elements plus a Type
 * attribute. All three are optional, so any of them may be null after reading.
 */
package com.renrinia.webservice;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "BinaryData")
public class BinaryData {
    public BinaryData() {
    }

    public String getName() {
        return this.name;
    }

    public DataType getType() {
        return this.type;
    }

    public byte[] getData() {
        return this.Data;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setType(DataType value) {
        this.type = value;
    }

    public void setData(byte[] value) {
        this.Data = value;
    }

    @Element(name = "Name",required = false)
    private String name;

    /**
     * Starts null, and a null value is left out on write because the element is not required.
     */
    @Element(name = "Data", required = false)
    private byte[] Data = null;

    /**
     * Serialized as an attribute on the BinaryData element, not as a child element.
     */
    @Attribute(name = "Type",required = false)
    private DataType type;
}
