/*
 * Carries one user-related record whose fields are grouped by the node they belong to. Each of the
 * three constructors fills one group, and three methods each write one group out as a
 * name-to-value map. userkey belongs to no constructor: it is set afterwards with setUserkey and
 * written by both the profile map and the matches map. Equality and hashing run over an array of
 * every field, so records compare by content.
 */
package com.zalvenex.misc;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One record of "Users", "UserFullDetails", "UserProfile" or "Allmymatches". Each node fills only
 * its own fields, and the maps it is written from use the same names as the getters.
 */
public class User {

    //Users
    private String name, birthday, age, gender, username, userid, email, phonenumber;

    //UserFullDetails
    private String zodiacSign, relation, nature, location, myFingerprint, ageMin, ageMax;
    /**
     * These three are handled as whole lists, and toUserFullDetails puts the list objects
     * themselves into its map.
     */
    private List<String> genderList, zodiacCompatability, fingerprintCompatability;

    //UserProfile
    private String tagline, bio, education, fingerprint, profession, children, relationstatus, agedisplay,
            personality, myage, zod, lookingfor, myBirthday, userkey;

    //Allmymatches
    private String matchid, matchname, currentuserid, timestamp;
    /**
     * Boxed, so it can be null; allmymatches then writes a null oldmatch value.
     */
    private Boolean oldmatch;

    public User() {
        // Required empty constructor for reading records
    }

    /**
     * Fills the profile group; userkey stays null until setUserkey, so userProfileDetails writes a
     * null userkey for an instance built here alone.
     */
    public User(String userid, String tagline, String bio, String education, String fingerprint, String profession,
                String children, String relationstatus, String agedisplay, String personality, String myage,
                String zod, String lookingfor, String myBirthday) {
        this.userid = userid;
        this.tagline = tagline;
        this.bio = bio;
        this.education = education;
        this.fingerprint = fingerprint;
        this.profession = profession;
        this.children = children;
        this.relationstatus = relationstatus;
        this.agedisplay = agedisplay;
        this.personality = personality;
        this.myage = myage;
        this.zod = zod;
        this.lookingfor = lookingfor;
        this.myBirthday = myBirthday;
    }

    /**
     * Fills the full-details group plus name, birthday, age, gender, username and userid; email
     * and phonenumber are set by no constructor and come only from records read back.
     */
    public User(String name, String birthday, String age, String gender, String username, String userid,
                String zodiacSign, String relation, List<String> genderList, String nature, String location,
                String myFingerprint, List<String> zodiacCompatability, List<String> fingerprintCompatability,
                String ageMin, String ageMax) {
        this.name = name;
        this.birthday = birthday;
        this.age = age;
        this.gender = gender;
        this.username = username;
        this.userid = userid;
        this.zodiacSign = zodiacSign;
        this.relation = relation;
        this.genderList = genderList;
        this.nature = nature;
        this.location = location;
        this.myFingerprint = myFingerprint;
        this.zodiacCompatability = zodiacCompatability;
        this.fingerprintCompatability = fingerprintCompatability;
        this.ageMin = ageMin;
        this.ageMax = ageMax;
    }

    /**
     * Fills only the match group; userid and the profile fields stay null.
     */
    public User(String matchid, String matchname, String currentuserid, String timestamp, Boolean oldmatch) {
        this.matchid = matchid;
        this.matchname = matchname;
        this.currentuserid = currentuserid;
        this.timestamp = timestamp;
        this.oldmatch = oldmatch;
    }

    /**
     * Writes fifteen keys: userid, the thirteen profile fields and userkey, which allmymatches
     * also writes.
     */
    public Map<String, Object> userProfileDetails() {
        Map<String, Object> result = new HashMap<>();
        result.put("userid", userid);
        result.put("tagline", tagline);
        result.put("bio", bio);
        result.put("education", education);
        result.put("fingerprint", fingerprint);
        result.put("profession", profession);
        result.put("children", children);
        result.put("relationstatus", relationstatus);
        result.put("agedisplay", agedisplay);
        result.put("personality", personality);
        result.put("myage", myage);
        result.put("zod", zod);
        result.put("lookingfor", lookingfor);
        result.put("myBirthday", myBirthday);
        result.put("userkey", userkey);
        return result;
    }

    /**
     * Writes sixteen keys: the six Users fields other than email and phonenumber, the seven
     * details fields and the three lists; unset fields go in as null values.
     */
    public Map<String, Object> toUserFullDetails() {
        Map<String, Object> result = new HashMap<>();
        result.put("name", name);
        result.put("birthday", birthday);
        result.put("age", age);
        result.put("gender", gender);
        result.put("username", username);
        result.put("userid", userid);
        result.put("zodiacSign", zodiacSign);
        result.put("relation", relation);
        result.put("genderList", genderList);
        result.put("nature", nature);
        result.put("location", location);
        result.put("myFingerprint", myFingerprint);
        result.put("zodiacCompatability", zodiacCompatability);
        result.put("fingerprintCompatability", fingerprintCompatability);
        result.put("ageMin", ageMin);
        result.put("ageMax", ageMax);
        return result;
    }

    /**
     * Writes the five match fields plus userkey, six keys in all; for an instance built by the
     * match constructor userkey is null unless setUserkey ran first.
     */
    public Map<String, Object> allmymatches() {
        Map<String, Object> result = new HashMap<>();
        result.put("matchid", matchid);
        result.put("matchname", matchname);
        result.put("currentuserid", currentuserid);
        result.put("timestamp", timestamp);
        result.put("oldmatch", oldmatch);
        result.put("userkey", userkey);
        return result;
    }

    public String getName() {
        return name;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAge() {
        return age;
    }

    public String getGender() {
        return gender;
    }

    public String getUsername() {
        return username;
    }

    public String getUserid() {
        return userid;
    }

    public String getEmail() {
        return email;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public String getZodiacSign() {
        return zodiacSign;
    }

    public String getRelation() {
        return relation;
    }

    public String getNature() {
        return nature;
    }

    public String getLocation() {
        return location;
    }

    public String getMyFingerprint() {
        return myFingerprint;
    }

    public String getAgeMin() {
        return ageMin;
    }

    public String getAgeMax() {
        return ageMax;
    }

    public List<String> getGenderList() {
        return genderList;
    }

    public List<String> getZodiacCompatability() {
        return zodiacCompatability;
    }

    public List<String> getFingerprintCompatability() {
        return fingerprintCompatability;
    }

    public String getTagline() {
        return tagline;
    }

    public String getBio() {
        return bio;
    }

    public String getEducation() {
        return education;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public String getProfession() {
        return profession;
    }

    public String getChildren() {
        return children;
    }

    public String getRelationstatus() {
        return relationstatus;
    }

    public String getAgedisplay() {
        return agedisplay;
    }

    public String getPersonality() {
        return personality;
    }

    public String getMyage() {
        return myage;
    }

    public String getZod() {
        return zod;
    }

    public String getLookingfor() {
        return lookingfor;
    }

    public String getMyBirthday() {
        return myBirthday;
    }

    public String getUserkey() {
        return userkey;
    }

    /**
     * The only setter, so userkey is the one field that can change after construction, and
     * changing it changes equals and hashCode too.
     */
    public void setUserkey(String userkey) {
        this.userkey = userkey;
    }

    public String getMatchid() {
        return matchid;
    }

    public String getMatchname() {
        return matchname;
    }

    public String getCurrentuserid() {
        return currentuserid;
    }

    /**
     * Set only by the match constructor or by a record read back.
     */
    public String getTimestamp() {
        return timestamp;
    }

    public Boolean getOldmatch() {
        return oldmatch;
    }

    /**
     * Covers all thirty-seven fields, so a field left out of this array is ignored by equality.
     * For example, two instances built by the match constructor from the same five values are
     * equal until one of them gets a userkey.
     */
    private Object[] values() {
        return new Object[]{name, birthday, age, gender, username, userid, email, phonenumber, zodiacSign, relation,
                nature, location, myFingerprint, ageMin, ageMax, genderList, zodiacCompatability,
                fingerprintCompatability, tagline, bio, education, fingerprint, profession, children, relationstatus,
                agedisplay, personality, myage, zod, lookingfor, myBirthday, userkey, matchid, matchname,
                currentuserid, timestamp, oldmatch};
    }

    @Override
    public boolean equals(Object o) {
        // The lists compare through List.equals, element by element, so equal contents held in
        // different List classes still match.
        return o instanceof User && Arrays.equals(values(), ((User) o).values());
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode combines each element's hashCode, consistent with the equality above.
        return Arrays.hashCode(values());
    }
}
