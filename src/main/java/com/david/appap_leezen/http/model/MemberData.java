/*
 * Mirrors a member record of seventeen JSON keys, covering contact details, points, card and group
 * data, and prints all of them through toString. As the class has no no-argument constructor, Gson
 * creates it without running the constructor below, so fields absent from the JSON stay null or 0.
 * The full constructor lets code build a record by hand, and every field also has its own getter
 * and setter.
 */
package com.david.appap_leezen.http.model;

import com.google.gson.annotations.SerializedName;

public class MemberData {

    @SerializedName("zip")
    private String zip;

    @SerializedName("birthday")
    private String birthday;

    @SerializedName("address")
    private String address;

    @SerializedName("group_name")
    private String groupName;

    @SerializedName("sex")
    private String sex;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("telephone")
    private String telephone;

    /**
     * sealQuantity and pointsExchangedAmount are ints while points is a String, so points must be
     * parsed before any arithmetic; Gson reads a JSON number for points into that String as its
     * text.
     */
    @SerializedName("seal_quantity")
    private int sealQuantity;

    @SerializedName("points")
    private String points;

    @SerializedName("points_exchanged_amount")
    private int pointsExchangedAmount;

    @SerializedName("card_no")
    private String cardNo;

    @SerializedName("group_id")
    private String groupId;

    @SerializedName("phone_carrier")
    private String phoneCarrier;

    /**
     * The key is matched case-sensitively with its capital I, so a response keyed
     * "invitation_code" leaves this field null.
     */
    @SerializedName("Invitation_code")
    private String invitationCode;

    @SerializedName("name")
    private String name;

    @SerializedName("id")
    private String id;

    @SerializedName("email")
    private String email;

    /**
     * Arguments bind by position, and many neighbours share the String type, so swapping mobile
     * and telephone compiles without error; the two int parameters are the eighth and tenth.
     */
    public MemberData(String zip, String birthday, String address, String groupName, String sex, String mobile, String telephone, int sealQuantity, String points, int pointsExchangedAmount, String cardNo, String groupId, String phoneCarrier, String invitationCode, String name, String id, String email) {
        this.zip = zip;
        this.birthday = birthday;
        this.address = address;
        this.groupName = groupName;
        this.sex = sex;
        this.mobile = mobile;
        this.telephone = telephone;
        this.sealQuantity = sealQuantity;
        this.points = points;
        this.pointsExchangedAmount = pointsExchangedAmount;
        this.cardNo = cardNo;
        this.groupId = groupId;
        this.phoneCarrier = phoneCarrier;
        this.invitationCode = invitationCode;
        this.name = name;
        this.id = id;
        this.email = email;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getZip() {
        return zip;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSex() {
        return sex;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setSealQuantity(int sealQuantity) {
        this.sealQuantity = sealQuantity;
    }

    public int getSealQuantity() {
        return sealQuantity;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getPoints() {
        return points;
    }

    public void setPointsExchangedAmount(int pointsExchangedAmount) {
        this.pointsExchangedAmount = pointsExchangedAmount;
    }

    public int getPointsExchangedAmount() {
        return pointsExchangedAmount;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setPhoneCarrier(String phoneCarrier) {
        this.phoneCarrier = phoneCarrier;
    }

    public String getPhoneCarrier() {
        return phoneCarrier;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Lists every field as key = 'value' under the label MemberDataRes, quoting ints too and
     * printing nulls as text, so zip "100" and birthday null begin "MemberDataRes{zip =
     * '100',birthday = 'null'". The invitation code appears as invitation_code in lower case,
     * unlike its JSON key. Because every field is written out, logging this string logs all member
     * details.
     */
    @Override
    public String toString() {
        return
                "MemberDataRes{" +
                        "zip = '" + zip + '\'' +
                        ",birthday = '" + birthday + '\'' +
                        ",address = '" + address + '\'' +
                        ",group_name = '" + groupName + '\'' +
                        ",sex = '" + sex + '\'' +
                        ",mobile = '" + mobile + '\'' +
                        ",telephone = '" + telephone + '\'' +
                        ",seal_quantity = '" + sealQuantity + '\'' +
                        ",points = '" + points + '\'' +
                        ",points_exchanged_amount = '" + pointsExchangedAmount + '\'' +
                        ",card_no = '" + cardNo + '\'' +
                        ",group_id = '" + groupId + '\'' +
                        ",phone_carrier = '" + phoneCarrier + '\'' +
                        ",invitation_code = '" + invitationCode + '\'' +
                        ",name = '" + name + '\'' +
                        ",id = '" + id + '\'' +
                        ",email = '" + email + '\'' +
                        "}";
    }
}
