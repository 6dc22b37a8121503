/*
 * Loads bundled asset files into model lists and keeps three of them in static caches. Each get
 * method fills its cache on first use, or again whenever the cached list is empty, by reading the
 * asset as UTF-8 text through asString, parsing it with asJSONArray and wrapping each element in a
 * model object. The find-by-name methods search those caches, so the matching get method must have
 * run first. loadPC parses a separate delimited text asset and is not cached.
 */
package com.teltalio.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.teltalio.model.Airport;
import com.teltalio.model.City;
import com.teltalio.model.GameComps;
import com.teltalio.model.Province;
import com.teltalio.model.Station;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class LoadAssetUtil
{
	private static List<Airport> airports;
    private static List<Station> stations;
    private static List<GameComps> comps;
	
	public LoadAssetUtil()
	{
		
	}
	
	public static List<Airport> getAirports(Context mContext)
	{
		// A failed load leaves an empty list, so the next call retries reading the asset.
		if(airports == null || airports.size() <= 0)
			airports = loadAirports(mContext);
		return airports;
	}
	
	public static Airport getAirportByName(String name)
	{
		if(!TextUtils.isEmpty(name))
		{
			for (Airport airport : airports)
			{
				if(airport.getName().equals(name))
					return airport;
			}
		}
		return null;
	}
	
	private static List<Airport> loadAirports(Context mContext)
	{
		List<Airport> airportsList = null;
		try
		{
			JSONArray jsonArray = asJSONArray(mContext, "citys");
			// A missing asset or bad JSON gives null from asJSONArray and an empty file gives an
			// empty array; both go to the catch and become an empty list rather than null.
			if((jsonArray != null) && (jsonArray.length() > 0))
			{
				airportsList = new ArrayList<Airport>(jsonArray.length());
				Airport mAirport = null;
				for (int i = 0; i < jsonArray.length(); i++)
				{
					// optJSONObject gives null for elements that are not objects, and that null
					// goes straight to the Airport constructor.
					mAirport = new Airport(jsonArray.optJSONObject(i));
					if(mAirport != null)
					{
						airportsList.add(mAirport);
					}
				}
			}
			else
			{
				throw new Exception();
			}
		}
		catch (Exception e)
		{
			airportsList = new ArrayList<Airport>();
		}
		return airportsList;
	}
	
	public static List<Station> getStations(Context mContext)
	{
		if(stations == null || stations.size() <= 0)
			stations = loadStations(mContext);
		return stations;
	}
	
	public static Station getStationByName(String name)
	{
		if(!TextUtils.isEmpty(name))
		{
			for (Station station : stations)
			{
				if(station.getName().equals(name))
					return station;
			}
		}
		return null;
	}
	
	private static List<Station> loadStations(Context mContext)
	{
		List<Station> stationList = null;
		try
		{
			JSONArray jsonArray = asJSONArray(mContext, "trainstation");
			if((jsonArray != null) && (jsonArray.length() > 0))
			{
				stationList = new ArrayList<Station>(jsonArray.length());
				Station mStation = null;
				for (int i = 0; i < jsonArray.length(); i++)
				{
					mStation = new Station(jsonArray.optJSONObject(i));
					if(mStation != null)
					{
						stationList.add(mStation);
					}
				}
			}
			else
			{
				throw new Exception();
			}
		}
		catch (Exception e)
		{
			stationList = new ArrayList<Station>();
		}
		return stationList;
	}
	
	/**
	 * Parses text where '#' separates provinces, '&' splits a province name from its cities, '%'
	 * separates cities and the first comma field of each is the city name. For example
	 * "A&x,1%y,2#B&z" yields province A with cities x and y and province B with city z. Returns
	 * null for an empty asset or any exception.
	 */
	public static List<Object> loadPC(Context mContext)
	{
		List<Object> provinceList = null;
		try
		{
			String json = asString(mContext, "pc");
			
			if(StringUtil.isEmpty(json))
			{
				return null;
			}

			// Removes the newline that asString appends to every line, so line breaks in the asset
			// never end up inside names.
			json = json.replace("\n", "");
			provinceList = new ArrayList<Object>();

			String[] provinces = json.split("#");
			if(provinces.length <= 0)
			{
				return null;
			}


			for(String p : provinces)
			{
				if(StringUtil.isEmpty(p))
				{
					continue;
				}

				String[] pAndC = p.split("&");
				// String.split drops trailing empty strings, so an entry like "A&" has length 1
				// and is skipped, as are entries lacking '&'.
				if(pAndC == null || pAndC.length < 2)
				{
					continue;
				}

				Province province = new Province();
				province.setName(pAndC[0]);

				List<Object> cities = new ArrayList<Object>();

				String[] cityList = pAndC[1].split("%");

				for(String c : cityList)
				{
					if(StringUtil.isEmpty(c))
					{
						continue;
					}

					String[] cp = c.split(",");

					if(cp == null || cp.length < 0)
					{
						continue;
					}

					City city = new City();
					city.setName(cp[0]);
					cities.add(city);
				}

				province.setCities(cities);
				provinceList.add(province);

			}
		}
		catch (Exception e)
		{
			provinceList = null;
		}
		return provinceList;
	}
	public static List<GameComps> getComps(Context mContext)
	{
		if(comps == null || comps.size() <= 0)
			comps = loadComps(mContext);
		return comps;
	}
	
	public static GameComps getCodeByName(String name)
	{
		if(!TextUtils.isEmpty(name))
		{
			for (GameComps gameComps : comps)
			{
				if(gameComps.getCompName().equals(name))
					return gameComps;
			}
		}
		return null;
	}
	
	private static List<GameComps> loadComps(Context mContext)
	{
		List<GameComps> compsList = null;
		try
		{
			JSONArray jsonArray = asJSONArray(mContext, "gamemenu");
			if((jsonArray != null) && (jsonArray.length() > 0))
			{
				compsList = new ArrayList<GameComps>(jsonArray.length());
				GameComps mComp = null;
				for (int i = 0; i < jsonArray.length(); i++)
				{
					mComp = new GameComps(jsonArray.optJSONObject(i));
					if(mComp != null)
					{
						compsList.add(mComp);
					}
				}
			}
			else
			{
				throw new Exception();
			}
		}
		catch (Exception e)
		{
			compsList = new ArrayList<GameComps>();
		}
		return compsList;
	}
	
	private static InputStream asStream(Context mContext, String fileName) throws IOException
	{
		return mContext.getAssets().open(fileName);
	}
	
	private static JSONArray asJSONArray(Context context, String path)
	{
		JSONArray array = null;
		String json = "";
		try
		{
			// A missing asset makes asString throw, which lands in the catch below just like a
			// JSON syntax error and returns null.
			json = asString(context, path);
			Log.i("LoadAssetJsonArray",
					new StringBuilder(String.valueOf(json)).append("json").toString());
			if (!TextUtils.isEmpty(json))
			{
				array = new JSONArray(json);
			}
			else
			{
				array = new JSONArray();
			}

		}
		catch (Exception jsone)
		{
			Log.i("LoadAssetJsonArray", new StringBuilder(String.valueOf(json))
					.append("json").append(jsone.getMessage()).toString());
			array = null;
		}
		return array;
	}
	
	private static String asString(Context mContext, String fileName) throws IOException
	{
		String json = null;
		InputStream inputStream = asStream(mContext, fileName);
		if (inputStream != null)
		{
			BufferedReader br = new BufferedReader(new InputStreamReader(
					inputStream, "UTF-8"));
			StringBuffer sb = new StringBuffer();
			String temp = null;
			// Every line gets a trailing newline, so the text keeps its line structure for JSON
			// parsing and for the newline stripping in loadPC.
			while ((temp = br.readLine()) != null)
			{
				sb.append(new StringBuilder(temp).append("\n").toString());
			}
			json = sb.toString();
			if (br != null)
			{
				br.close();
				inputStream.close();
			}
			if(json != null)
			{
				json = json.replace("\\\\u", "\\u");
			}
		}
		return json;
	}
}
