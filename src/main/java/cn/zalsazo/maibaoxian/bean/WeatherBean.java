/*
 * Plain holder for two weather strings, wendu and type.
 */
package cn.zalsazo.maibaoxian.bean;

public class WeatherBean {
    public String wendu;
    public String type;
}
