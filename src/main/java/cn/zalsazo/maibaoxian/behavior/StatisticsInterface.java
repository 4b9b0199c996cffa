package cn.zalsazo.maibaoxian.behavior;

public interface StatisticsInterface {

    boolean prepare();

    void upload();
}
