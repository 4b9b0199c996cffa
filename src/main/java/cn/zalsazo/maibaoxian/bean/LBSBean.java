/*
 * Holds a place's name, address, coordinates, phone and distance, and formats the distance.
 */
package cn.zalsazo.maibaoxian.bean;

public class LBSBean {

    public String placeName;
    public String address;
    public double longitude;
    public double latitude;
    public double distance;
    public String tel;

    /**
     * The distance is floored first, so 532.8 gives "532.0米" and 1999.7 gives "1.0千米".
     */
    public String getDistanceString(){
        double temp = Math.floor(distance);
        String distance = "";
        if(temp < 1000){
            distance = temp+"米";
        }else {
            temp = Math.floor(temp / 1000);
            distance = temp+"千米";
        }
        return distance;
    }
}
