/*
 * Holds a user's profile in nullable wrapper fields, each with a plain getter and setter and no
 * checks, so a field that was never set stays null rather than taking a primitive default such as
 * 0 or false.
 */
package at.dradatro.server.comm.resources.data.user;

/**
 * A user's profile; unit 0 is metric.
 */
public class UserData {
    /**
     * A Long id: compare ids with equals, since == on two Long objects compares references once
     * the values fall outside the cached range -128 to 127.
     */
    private Long id;
    private String email;
    private String firstName;
    private String lastName;
    private String gender;
    private Long birthday;
    private String locale;
    private String countryCode;
    /**
     * getUnit returns the boxed Byte, so unboxing it to a byte while it is unset throws
     * NullPointerException.
     */
    private Byte unit;
    /**
     * A Boolean rather than boolean, so null stays distinct from false; a test such as if
     * (getAgbAccepted()) throws NullPointerException while it is unset.
     */
    private Boolean agbAccepted;
    private Float weight;
    private Float height;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Long getBirthday() {
        return birthday;
    }

    public void setBirthday(Long birthday) {
        this.birthday = birthday;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public Byte getUnit() {
        return unit;
    }

    public void setUnit(Byte unit) {
        this.unit = unit;
    }

    public Boolean getAgbAccepted() {
        return agbAccepted;
    }

    public void setAgbAccepted(Boolean agbAccepted) {
        this.agbAccepted = agbAccepted;
    }

    public Float getWeight() {
        return weight;
    }

    public void setWeight(Float weight) {
        this.weight = weight;
    }

    public Float getHeight() {
        return height;
    }

    public void setHeight(Float height) {
        this.height = height;
    }
}
