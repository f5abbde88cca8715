/*
 * Holds three strings fixed at construction and exposes each through a getter. No setter exists,
 * so the values never change after creation.
 */
package app.model;

public class ItemInfo {
    private String first;
    private String second;

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }

    public String getThird() {
        return third;
    }

    private String third;


    public ItemInfo(String first, String second, String third){
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
