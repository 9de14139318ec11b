/*
 * Holds an optional Value string and a list of State flags that are read from or written to a
 * ResponseValue element.
 */
package com.renrinia.webservice;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ResponseValue")
public class ResponseValue {
    /**
     * toString gives the text form, for example NEED_VALUE prints Need_Value, while name() still
     * returns the constant name.
     */
    @Root(name = "StateType")
    public enum StateType {
        UNDEFINED("Undefined"),
        NEED_VALUE("Need_Value"),
        HAS_VALUE("Has_Value");

        private String state;

        StateType(String state) {
            this.state = state;
        }

        @Override
        public String toString() {
            return this.state;
        }
    }

    @Element(name = "Value", required = false)
    private String Value;

    @ElementList(name = "State", entry = "State", inline = true, required = false)
    private List<StateType> State = new ArrayList<>();

    public ResponseValue() {
    }

    public String getValue() {
        return Value;
    }

    public List<StateType> getState() {
        return State;
    }

    /**
     * Uses List.indexOf, so it reports presence only, and duplicate entries do not change the
     * answer.
     */
    public boolean hasState(StateType state) {
        return State.indexOf(state) != -1;
    }

    /**
     * Replaces the list reference; passing null makes hasState and addState throw
     * NullPointerException.
     */
    public void setState(List<StateType> state) {
        State = state;
    }

    public void addState(StateType state) {
        State.add(state);
    }
    public void setValue(String Value) {
        this.Value = Value;
    }
}
