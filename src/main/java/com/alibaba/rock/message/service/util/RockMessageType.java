package com.alibaba.rock.message.service.util;

/**
 * 聚合消息类型对象
 * 
 */
public class RockMessageType {

    /**
     * 消息类型 web alert ,sms message ,avos message ,mail message
     */
    private String constantsName;

    /**
     * 消息接受者类型 name: 姓名 用于站内消息等等。 email: 邮件地址，所有用邮件、短信我们都采用邮箱递送 acStaffId 员工工号
     */
    private String receiversType;

    private Class  objectClass;

    /**
     * Each instance registers itself under constantsName, so creating the object makes it visible
     * to MessageHelper.getType.
     */
    public RockMessageType(String constantsName, String receiversType, Class objectClass) {
        this.constantsName = constantsName;
        this.receiversType = receiversType;
        this.objectClass = objectClass;
        MessageHelper.putType(constantsName, this);
    }

    /**
     * @return the constantsName
     */
    public String getConstantsName() {
        return constantsName;
    }

    /**
     * @param constantsName
     *            the constantsName to set
     */
    public void setConstantsName(String constantsName) {
        // Changing the name here does not re-key the MessageHelper entry. Lookups still use the
        // name given at construction.
        this.constantsName = constantsName;
    }

    /**
     * @return the receiversType
     */
    public String getReceiversType() {
        return receiversType;
    }

    /**
     * @param receiversType
     *            the receiversType to set
     */
    public void setReceiversType(String receiversType) {
        this.receiversType = receiversType;
    }

    /**
     * @return the objectClass
     */
    public Class getObjectClass() {
        return objectClass;
    }

    /**
     * @param objectClass
     *            the objectClass to set
     */
    public void setObjectClass(Class objectClass) {
        this.objectClass = objectClass;
    }

}
