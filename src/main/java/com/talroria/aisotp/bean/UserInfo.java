/*
 * Holds one stored token record as three strings that fastjson reads and writes through the
 * getters and setters. Equality and hashing both use all three values, so two separately parsed
 * copies of the same record compare equal.
 */
package com.talroria.aisotp.bean;

/**
 * 令牌记录：fastjson 按属性名 userId、userName、cdKey 存取。按三个字段的值判断相等，
 * 以便 CommonUtil 在列表中找到从 JSON 重新解析出的记录。
 */
public class UserInfo {
    private String userId;
    private String userName;
    private String cdKey;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCdKey() {
        return cdKey;
    }

    public void setCdKey(String cdKey) {
        this.cdKey = cdKey;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UserInfo)) {
            return false;
        }
        UserInfo other = (UserInfo) o;
        return equal(userId, other.userId) && equal(userName, other.userName) && equal(cdKey, other.cdKey);
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(new Object[]{userId, userName, cdKey});
    }

    /**
     * Null-tolerant comparison: two nulls match, but a null and a non-null never do.
     */
    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
