// Stand-in for the Firebase Realtime Database client's MutableData: the data a transaction works on. Not the real library.
package com.google.firebase.database;

public class MutableData {

    Object value;

    MutableData(Object value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Values.convert(value, valueType);
    }

    public void setValue(Object value) {
        this.value = Values.toTree(value);
    }
}
