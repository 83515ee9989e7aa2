/*
 * Holds one place's contact details and map location, and writes it to or removes it from the
 * "favoritos" SQLite table. Setters fill the fields, with setCity deriving areaCode and setWebsite
 * deriving websiteUrl. setLocation must run before saveSite or editSite, since both read location.
 * saveSite inserts a new row keyed by code, editSite updates the row whose _id matches siteId,
 * deleteSite removes that row, and getLastSiteId reads the highest idSitio. Each of the first
 * three shows a Toast through the given Context.
 */
package com.solviza.travelmedellin.sites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Log;
import android.widget.Toast;

import com.solviza.travelmedellin.activities.MainActivity;

import java.net.MalformedURLException;
import java.net.URL;

public class Site {
	public String
	areaCode="035", 
	code="",
	description="", 
	name="",
	address="",
	phone="", 
	cellPhone="",
	schedule="",
	notes="", email, fax, summary, city, website, category;
	public URL websiteUrl;
	// Id of the marker that shows this site on the map
	public String markerId;
	int siteId;
	public int zoomLevel;
	public Location location;
	
	/**
	 * Sets these fields to empty strings so buildSummary and the setters start from non-null text;
	 * website and location stay null until set.
	 */
	public Site(){
		notes = email=fax=summary=city=category="";
		zoomLevel=10;
	}
	/**
	 * Requires location to be set. Longitude goes to cx and latitude to cy. The database is closed
	 * after the update, so the caller cannot reuse it. Returns true only when at least one row
	 * with _id equal to siteId changed.
	 */
	public Boolean editSite(SQLiteDatabase database, Context context){
		Log.d(MainActivity.LOG_TAG,"Sitio.editaSitio");
		Toast.makeText(context, "Guardando sitio . . . ", Toast.LENGTH_SHORT).show();
		ContentValues val = new ContentValues();
		val.put("ciudad",this.city);
		val.put("nombre",this.name);
		val.put("direccion",this.address);
		val.put("telefono",this.phone);
		val.put("celular",this.cellPhone);
		val.put("paginaweb",this.website);
		val.put("categoria",this.category);
		val.put("email",this.email);
		val.put("cx", this.location.getLongitude());
		val.put("cy", this.location.getLatitude());
		if(database.isOpen()){
			int synVal = database.update("favoritos", val, "_id='"+ this.siteId + "'", null);
			database.close();
			if(synVal >0){
				return true;
			}
		}else{
			Toast.makeText(context, "Tabla cerrada ", Toast.LENGTH_SHORT).show();
			return false;
		}
		return false;
	}
	
	public void buildSummary(){
			// For example, address "Cra 1", phone "123" and cellPhone "3001234567" give "Cra 1 -
			// 123 - 3001234567".
			summary=(address+" - ").concat(phone);
			// A cell number of six characters or fewer, including the default empty string, is
			// left out.
			if(   cellPhone.length() > 6 ){
				summary = summary.concat(" - ").concat(cellPhone);
			}
	}
	public void setAddress(String address) {
		this.address = address;
	}

	public void setSiteId(int id) {
		this.siteId = id;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setLocation(String latitude, String longitude) {
		// The provider name is only a label. parseDouble throws NumberFormatException for
		// non-numeric text.
		this.location = new Location("medellin");
		this.location.setLatitude(Double.parseDouble(latitude));
		this.location.setLongitude(Double.parseDouble(longitude));
	}
	
	/**
	 * Unlike editSite and saveSite, this neither checks isOpen nor closes the database.
	 */
	public Boolean deleteSite(SQLiteDatabase database, Context context){
		Log.d(MainActivity.LOG_TAG,"Sitio.borraSitio");
		Toast.makeText(context, "Borrando sitio . . . ", Toast.LENGTH_SHORT).show();
		int synVal = database.delete("favoritos", "_id='"+ this.siteId + "'", null);
		if(synVal >0)
			return true;
		return false;
	}

	public void setZoomLevel(int zoomLevel) {
		this.zoomLevel = zoomLevel;
	}

	public void setName(String name) {
		this.name = name;
	}
	// Highest stored site id, never below 30000
	public int getLastSiteId(SQLiteDatabase database, Context context){
		Log.d(MainActivity.LOG_TAG,"Sitio.ultimoId");
		Cursor crs = database.rawQuery("SELECT max(idSitio) maximo FROM favoritos ", null);
		int maximo=30000;
		// On an empty table max() yields NULL, which getInt reads as 0, and the clamp below raises
		// it to 30000. A max of 30512 is returned unchanged.
		if(crs.moveToFirst()){
			maximo = crs.getInt(crs.getColumnIndex("maximo"));
			crs.close();
		}
		maximo=maximo<30000?30000:maximo;
		return maximo;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setCellPhone(String celular) {
		this.cellPhone = celular;
	}
	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}
	public void setNotes(String notes) {
		this.notes = notes;
	}
	
	public Boolean saveSite(SQLiteDatabase database, Context context){
		Log.d(MainActivity.LOG_TAG,"Sitio.guardaSitio()");
		Toast.makeText(context, "Guardando sitio . . . ", Toast.LENGTH_SHORT).show();
		ContentValues val = new ContentValues();
		// The row key comes from code, not siteId, which only editSite and deleteSite use.
		val.put("idSitio",this.code);
		val.put("nombre",this.name);
		val.put("direccion",this.address);
		val.put("telefono",this.phone);
		val.put("celular", this.cellPhone);
		val.put("indicativo", this.areaCode);
		val.put("paginaweb", this.website);
		val.put("ciudad",this.city);
		val.put("categoria",this.category);
		// Stored empty regardless of the schedule field.
		val.put("horario", "");
		val.put("menu", "");
		val.put("cx", this.location.getLongitude());
		val.put("cy", this.location.getLatitude());
		if(database.isOpen()){
			// insert returns -1 when the row could not be written.
			Long rowId = database.insert("favoritos", null, val);
			database.close();
			if(rowId!=-1){
				return true;
			}
		}else{
			Toast.makeText(context, "Tabla cerrada ", Toast.LENGTH_SHORT).show();
			return false;
		}
		return false;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setFax(String fax) {

		this.fax = fax;
	}
	public void setWebsite(String website) {
		this.website = website;
		try {
			this.websiteUrl = new URL("http://"+website);
		} catch (MalformedURLException e) {

			e.printStackTrace();
			this.websiteUrl=null;
		}
	}
	public void setCategory(String category) {
		this.category = category;
	}
	// Sets the city code and derives the phone area code from it
	public void setCity(String code) {
		this.city = code;
		// Returns "031" for the listed codes and "035" for any other. For example, "11001" gives
		// "031" and "5001" gives "035".
		this.areaCode = ((code.equals("11001")||code.equals("25473")||code.equals("25286")||code.equals("25430")||code.equals("25269")||
				code.equals("25175")  || code.equals("25175")||code.equals("25785")||code.equals("25799"))&&
						   !code.equals("5001") && !code.equals("13001") && !code.equals("8001") ) ? "031":"035";
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setMarkerId(String markerId) {
		this.markerId = markerId;
	}
}
