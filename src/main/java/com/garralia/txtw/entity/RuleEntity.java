/*
 * Holds one parsed filter rule. type has only a setter, so nothing in this class reads it back,
 * and the domain list and the option map are kept by reference as set.
 */
package com.garralia.txtw.entity;

import java.util.ArrayList;
import java.util.Map;

/**
 * 一条广告过滤规则：type 1白名单 2普通规则，domains为domain=限定的域名，object为选项到规则的映射
 */
public class RuleEntity {

    private int type;

    private ArrayList<String> domains;

    private Map<String, String> object;

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<String> getDomains() {
        return domains;
    }

    public void setDomains(ArrayList<String> domains) {
        this.domains = domains;
    }

    public Map<String, String> getObject() {
        return object;
    }

    public void setObject(Map<String, String> object) {
        this.object = object;
    }
}
