// Stand-in for the accessor interface Realm generates for MyAgenda: the realmGet$/realmSet$ methods the model implements. Not the real library.
package io.realm;

public interface MyAgendaRealmProxyInterface {
    long realmGet$billing();
    String realmGet$boothNumber();
    String realmGet$categoryLabel();
    String realmGet$contactNumber();
    String realmGet$country();
    String realmGet$description();
    String realmGet$email();
    String realmGet$feedbackUrl();
    String realmGet$firstName();
    String realmGet$id();
    String realmGet$lastName();
    String realmGet$logoUrl();
    String realmGet$material();
    String realmGet$name();
    String realmGet$telNumber();
    String realmGet$webUrl();
    void realmSet$billing(long billing);
    void realmSet$boothNumber(String boothNumber);
    void realmSet$categoryLabel(String categoryLabel);
    void realmSet$contactNumber(String contactNumber);
    void realmSet$country(String country);
    void realmSet$description(String description);
    void realmSet$email(String email);
    void realmSet$feedbackUrl(String feedbackUrl);
    void realmSet$firstName(String firstName);
    void realmSet$id(String id);
    void realmSet$lastName(String lastName);
    void realmSet$logoUrl(String logoUrl);
    void realmSet$material(String material);
    void realmSet$name(String name);
    void realmSet$telNumber(String telNumber);
    void realmSet$webUrl(String webUrl);
}
