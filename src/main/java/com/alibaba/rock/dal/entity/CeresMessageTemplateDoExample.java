/*
 * Query condition holder with a single equality filter on content type.
 */
package com.alibaba.rock.dal.entity;

/**
 * 消息模版查询条件
 */
public class CeresMessageTemplateDoExample {

    private Criteria criteria;

    /**
     * Each call replaces the stored criteria, so only the last one created is kept. getCriteria
     * returns null until this has been called.
     */
    public Criteria createCriteria() {
        criteria = new Criteria();
        return criteria;
    }

    public Criteria getCriteria() {
        return criteria;
    }

    public static class Criteria {

        private String contentType;

        /**
         * Overwrites any earlier value and returns this for chaining.
         */
        public Criteria andContentTypeEqualTo(String value) {
            this.contentType = value;
            return this;
        }

        public String getContentType() {
            return contentType;
        }
    }
}
