/*
 * Plain data holder with three strings and seven ints, filled through its setters. No method
 * checks, converts or defaults a value, so an int never set reads as 0 and a string never set
 * reads as null.
 */
package com.fw.gps.model;

/**
 * One city of the violation query, with the engine and frame numbers that it asks for.
 */
public class CityModel {
	private String city_name;
	private String city_code;
	private String abbr;
	private int engine;
	private int engineno;
	private int classa;
	private int clas;
	private int classno;
	private int regist;
	private int registno;

	/**
	 * Getters and setters pass values through unchanged; a caller that needs a city code or name
	 * must check it for null itself.
	 */
	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String getCity_code() {
		return city_code;
	}

	public void setCity_code(String city_code) {
		this.city_code = city_code;
	}

	public void setAbbr(String abbr) {
		this.abbr = abbr;
	}

	public int getEngine() {
		return engine;
	}

	public void setEngine(int engine) {
		this.engine = engine;
	}

	public int getEngineno() {
		return engineno;
	}

	public void setEngineno(int engineno) {
		this.engineno = engineno;
	}

	public void setClassa(int classa) {
		this.classa = classa;
	}

	public int getClas() {
		return clas;
	}

	public void setClas(int clas) {
		this.clas = clas;
	}

	public int getClassno() {
		return classno;
	}

	public void setClassno(int classno) {
		this.classno = classno;
	}

	public void setRegist(int regist) {
		this.regist = regist;
	}

	public void setRegistno(int registno) {
		this.registno = registno;
	}
}
