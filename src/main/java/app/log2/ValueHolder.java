/*
 * Declares an Object value with a getter and setter; here the getter returns null and the setter
 * keeps nothing.
 */
package app.log2;

public class ValueHolder {

    public Object getValue() { return null; }
    public void setValue(Object v) {}
}
