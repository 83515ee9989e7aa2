/*
 * Holds app-wide site state in static fields: the loaded site list, the selected site, service
 * URLs and category id strings. A singleton instance carries the category filter and the
 * no-messages text. iconForCategory turns a category id string into the icon resource used to draw
 * that site.
 */
package com.solviza.travelmedellin.sites;

import com.solviza.travelmedellin.R;

import java.util.ArrayList;

public class SiteRegistry {
	public static String
	serverUrl = "http://www.tourguide.example/travelbogota/guiabogota/home/server/consultasMedellinA.php?",
	contactUrl="http://tourguide.example/contactenos.php",
	geocoderUrl="http://tourguide.example/geocoder/android.php?";
	public static ArrayList<Site> sites = new ArrayList<>();
	/**
	 * Comma-separated category ids; unlike the static fields, this is per instance, so it is
	 * reached through getInstance.
	 */
	public String categoryFilter ="0,1,2,3,4,5,6,7";
	private static SiteRegistry instance = new SiteRegistry();
	String noMessagesText="sin mensajes";
	public static Site selectedSite;
	public static String mainCategoryIds = "02,07,08,14,16,17,18,21,22,29,30,31,37,38,41,45";


	public static int iconForCategory(String category){

		// Non-numeric text throws NumberFormatException. Leading zeros are accepted, so "07"
		// parses to 7 and gives the shopping icon.
		int categoryId = Integer.parseInt(category);
		switch(categoryId){
			case 1:
			case 4:
			case 11:
			case 15:
			case 16:    return R.mipmap.gobierno;
			case 2:     return R.mipmap.library;
			case 3:     return R.mipmap.bomberos;
			case 44:
			case 7:     return R.mipmap.shopping;
			case 8:
			case 24:    return R.mipmap.theater;
			case 14:
			case 9:     return R.mipmap.hospital;
			case 10:    return R.mipmap.club;
			case 12:    return R.mipmap.soccer;
			case 13:
			case 23:    return R.mipmap.mercado;
			case 17:
			case 40:
			case 18:    return R.mipmap.museo;
			case 19:    return R.mipmap.iglesia;
			case 21:    return R.mipmap.police;
			case 22:    return R.mipmap.metro;
			case 25:
			case 28:
			case 34:    return R.mipmap.bus;
			case 36:
			case 26:
			case 39:    return R.mipmap.university;
			case 27:    return R.mipmap.agencies;
			case 29:
			case 35:
			case 38:    return R.mipmap.bank;
			case 30:    return R.mipmap.hotel;
			case 31:
			case 41:
			case 42:
			case 43:    return R.mipmap.restaurant;
			case 32:    return R.mipmap.airlines;
			case 33:    return R.mipmap.bar;
			case 37:    return R.mipmap.drugs;
			case 45:    return R.mipmap.gas_station;
		}
		// Any id without a case, such as 5 or 6, falls back to the generic marker icon.
		return R.mipmap.marker;
	}



	/**
	 * instance is created when the class loads, so the null check only matters if the field is
	 * later cleared.
	 */
	public static SiteRegistry getInstance(){
		if(instance==null)
			instance = new SiteRegistry();
		return instance;
	}
}
