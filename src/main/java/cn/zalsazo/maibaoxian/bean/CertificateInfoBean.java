/*
 * Serializable response wrapper for one certificate record. Every text field starts as an empty
 * string, so a value that is never set reads as "" and not null.
 */
package cn.zalsazo.maibaoxian.bean;

import java.io.Serializable;

public class CertificateInfoBean extends BaseBean implements Serializable {

    public Certificate data;

    public static class Certificate implements Serializable{
        public String name = "";
        public String sex = "";
        public String creditCardNum = "";
        public String creditCardStatus = "";
        public String executiveCardNum = "";
        public String executiveCardStatus = "";
        public String interceptDate = "";
        public String businessRange = "";
        public String executiveRegion = "";
        public String company = "";
    }
}
