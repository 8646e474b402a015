/*
 * Holds the reply of the count request: user fields, counters, a ranking list read from "today"
 * and a prize list read from "prize". Gson can fill it through the no-argument constructor and the
 * @SerializedName mappings. It can also be filled by hand from an org.json object through the
 * JSONObject constructor, which QiandaoApiManager.getList uses. RankCell and PrizeCell can only be
 * built from JSONObjects.
 */
package com.xiaomi.bbs.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QiandaoInfo implements Serializable{
	private String	avatar;
	@SerializedName("uid") private String	miid;
	private String	name;
	@SerializedName("next_level") private int	nextExp;
	private int		days;
	private int		level;
	private int		tdays;
	private int		sort;
	private int		total;
    @SerializedName("today") private ArrayList<RankCell> rankList;
    @SerializedName("prize") private ArrayList<PrizeCell> prizeList;
    
    /**
     * Both lists start empty so that their getters do not return null. Gson uses this constructor
     * and replaces a list only when its key is present.
     */
    public QiandaoInfo(){
        rankList = new ArrayList<RankCell>();
        prizeList = new ArrayList<PrizeCell>();
    }
    
    /**
     * Null input leaves the strings null, the numbers 0 and both lists empty. Missing keys read as
     * "" or 0 through optString and optInt. Array entries that are not JSON objects are skipped,
     * so a partial reply still builds an object.
     */
    public QiandaoInfo(JSONObject jsonObj){
        rankList = new ArrayList<RankCell>();
        prizeList = new ArrayList<QiandaoInfo.PrizeCell>();
        if(null == jsonObj){
            return;
        }
        if(null != jsonObj){
            miid = jsonObj.optString("uid");
            name = jsonObj.optString("name");
            avatar = jsonObj.optString("avater");
            nextExp = jsonObj.optInt("next_level");
            days = jsonObj.optInt("days");
            level = jsonObj.optInt("level");
            tdays = jsonObj.optInt("tdays");
            sort = jsonObj.optInt("sort");
            total = jsonObj.optInt("total");
        }
        JSONArray rankArray = jsonObj.optJSONArray("today");
        if( null != rankArray && rankArray.length() != 0){
        	for(int i = 0; i < rankArray.length(); i ++){
        		JSONObject rObj = rankArray.optJSONObject(i);
        		if( null != rObj){
        			RankCell rankCell = new RankCell(rObj);
        			rankList.add(rankCell);
        		}
        	}
        }
        
        JSONArray prizeArray = jsonObj.optJSONArray("prize");
        if( null != prizeArray && prizeArray.length() != 0){
        	for(int i = 0; i < prizeArray.length(); i ++){
        		JSONObject rObj = prizeArray.optJSONObject(i);
        		if( null != rObj){
        			PrizeCell prizeCell = new PrizeCell(rObj);
        			prizeList.add(prizeCell);
        		}
        	}
        }
    }
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getMiid() {
		return miid;
	}
	public void setMiid(String miid) {
		this.miid = miid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getNextExp() {
		return nextExp;
	}
	public void setNextExp(int nextExp) {
		this.nextExp = nextExp;
	}
	public int getDays() {
		return days;
	}
	public void setDays(int days) {
		this.days = days;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getTdays() {
		return tdays;
	}
	public void setTdays(int tdays) {
		this.tdays = tdays;
	}
	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}

	public ArrayList<RankCell> getRankList() {
		return rankList;
	}

	public void setRankList(ArrayList<RankCell> rankList) {
		this.rankList = rankList;
	}

	public ArrayList<PrizeCell> getPrizeList() {
		return prizeList;
	}

	public void setPrizeList(ArrayList<PrizeCell> prizeList) {
		this.prizeList = prizeList;
	}

	@Override
	public String toString() {
		return "QiandaoInfo{" +
				"avatar='" + avatar + '\'' +
				", miid='" + miid + '\'' +
				", name='" + name + '\'' +
				", nextExp=" + nextExp +
				", days=" + days +
				", level=" + level +
				", tdays=" + tdays +
				", sort=" + sort +
				", total=" + total +
				", rankList=" + rankList +
				", prizeList=" + prizeList +
				'}';
	}

	/**
	 * One ranking entry. Every value is kept as text, including level and tdays, so numbers must
	 * be parsed by the reader.
	 */
	public static class RankCell implements Serializable{
	    public String miid;
	    public String name;
	    public String time;
	    public String level;
	    public String tdays;
	    public RankCell(JSONObject jsonObject){
	        miid = jsonObject.optString("uid");
	        name = jsonObject.optString("name");
	        String timeStr = jsonObject.optString("time");
	        // Drops the first five characters of "time", e.g. "0123456789" becomes "56789". A
	        // value of five characters or fewer, including a missing one that reads as "", leaves
	        // time null.
	        if( timeStr.length() > 5){
	            time = timeStr.substring(5, timeStr.length());
	        }
	        level = jsonObject.optString("level");
	        tdays  = jsonObject.optString("tdays");
	    }
	}
	
	/**
	 * One prize entry; each of its four text fields becomes an empty string when its key is
	 * missing.
	 */
	public static class PrizeCell implements Serializable{
	    public String head;
	    public String miid;
	    public String name;
	    public String title;
	    public PrizeCell(JSONObject jsonObject){
	        miid = jsonObject.optString("uid");
	        name = jsonObject.optString("name");
	        head = jsonObject.optString("head");
	        title = jsonObject.optString("title");
	    }
	}
}
