/*
 * Serializable contact record holding an id, a display name, a photo id, a sort key and three
 * lists of phone ids, numbers and labels. Each add method appends to its own list only, so the
 * class does not keep the lists aligned; an index matches across them only if callers add to all
 * three in the same order.
 */
package app.call2;

import java.io.Serializable;
import java.util.ArrayList;

public class ContactInfo implements Serializable {

    private long contactId = -1;
    private String name = null;
    private long photoId = -1;
    private String sortKey = null;
    /**
     * Lists start empty rather than null, so the add methods and toString work without a null
     * check.
     */
    private ArrayList<Long> phoneIds = new ArrayList<>();
    private ArrayList<String> numbers = new ArrayList<>();
    private ArrayList<String> labels = new ArrayList<>();

    public void addLabel(String label) {
        labels.add(label);
    }

    public void addNumber(String number) {
        numbers.add(number);
    }

    public void addPhoneId(long phoneId) {
        phoneIds.add(phoneId);
    }

    public long getContactId() {
        return contactId;
    }

    /**
     * Returns the field itself, not a copy, so changes made through it alter this contact.
     */
    public ArrayList<String> getNumbers() {
        return numbers;
    }

    public String getName() {
        return name;
    }

    public long getPhotoId() {
        return photoId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhotoId(long photoId) {
        this.photoId = photoId;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ContactId=[" + contactId + "],");
        sb.append("Name=[" + name + "],");
        sb.append("PhotoId=[" + photoId + "],");
        sb.append("SortKey=[" + sortKey + "],");
        sb.append("ListPhoneId=[" + phoneIds + "],");
        sb.append("ListNumber=[" + numbers + "],");
        sb.append("ListLabel=[" + labels + "],");

        return sb.toString();
    }

}
