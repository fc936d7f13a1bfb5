package br.com.mv.checkin.model;

/**
 * The unit list filter, stored as the one row of FilterListUnitDAO. The flags hold 1 (on) or 0;
 * a new filter has every field null.
 */
public class FilterUnit {

    private Long id;
    private String distance;
    private Long sus;
    private Long privatePlan;
    private Long myHealthPlan;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public Long getSus() {
        return sus;
    }

    public void setSus(Long sus) {
        this.sus = sus;
    }

    public Long getPrivatePlan() {
        return privatePlan;
    }

    public void setPrivatePlan(Long privatePlan) {
        this.privatePlan = privatePlan;
    }

    public Long getMyHealthPlan() {
        return myHealthPlan;
    }

    public void setMyHealthPlan(Long myHealthPlan) {
        this.myHealthPlan = myHealthPlan;
    }
}
