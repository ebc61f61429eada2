/*
 * Resolves a sport-type icon. args[0] is a "@type/prefix" reference and args[1] is a sport type id
 * given as a String, Integer or Long. The mapped id is appended to the prefix before
 * Utility.resolveResourceId looks the name up, and any other argument shape returns null.
 */
package com.dradatro.android.viewmodel.converter;

import gueei.binding.Converter;
import gueei.binding.IObservable;
import gueei.binding.Utility;

public class SPORTTYPEIMAGESWITCH extends Converter<Integer> {

	private static String DEFAULT_SPORT_TYPE_ID = "5";
	
	public SPORTTYPEIMAGESWITCH(IObservable<?>[] dependents) {
		super(Integer.class, dependents);
	}

	@Override
	public Integer calculateValue(Object... args) throws Exception {
		Integer returner = null;
        if (args != null && args.length>0){
	        if (args[0] instanceof String && args.length==2 && args[1] instanceof String){
	            String[] names = ((String) args[0]).split("/");
	            // For example, ("@drawable/sport_", 13) resolves "sport_5" as a drawable, since 13
	            // maps to "5".
	            returner = Utility.resolveResourceId(names[1]+forwardToOtherSportType(args[1]), getContext(), names[0].replace("@", ""));
	        } else if (args[0] instanceof String && args.length==2 && (args[1] instanceof Integer || args[1] instanceof Long) ){
	            String[] names = ((String) args[0]).split("/");
	            returner = Utility.resolveResourceId(names[1]+forwardToOtherSportType(args[1]), getContext(), names[0].replace("@", ""));
	        }
		}
		return returner;
	}

	/**
	 * Maps a sport type id to the number used in the icon name. Ids up to 12, 14 to 38, 41 to 48,
	 * 50 to 55, 58 to 60, and 62 keep their own number. 13, 39, 40, 49, 56, 57, 61 and anything
	 * above 62 map to "5". The argument's string form must parse as an int, or Integer.valueOf
	 * throws NumberFormatException.
	 */
	public static String forwardToOtherSportType(Object object) {
		
		Integer sportTypeId = Integer.valueOf(object.toString());
		String sportTypeImageId = "5";
		
		// Negative ids also land here and keep their own number.
		if (sportTypeId <= 12)
		{
			sportTypeImageId = sportTypeId.toString();
		}
		else if (sportTypeId > 62)
		{
			sportTypeImageId = DEFAULT_SPORT_TYPE_ID;
		}
		else if ((sportTypeId <= 13) || (sportTypeId == 56) || (sportTypeId == 57) || (sportTypeId == 61) || (sportTypeId == 39) || (sportTypeId == 40) || (sportTypeId == 49))
		{
			sportTypeImageId = DEFAULT_SPORT_TYPE_ID;
		}
		else if (sportTypeId >= 14 && sportTypeId <= 38)
		{
			sportTypeImageId = sportTypeId.toString();
		}
		else if (sportTypeId >= 41 && sportTypeId <= 48)
		{
			sportTypeImageId = sportTypeId.toString();
		}
		else if (sportTypeId >= 50 && sportTypeId <= 55)
		{
			sportTypeImageId = sportTypeId.toString();
		}
		else if (sportTypeId >= 58 && sportTypeId <= 60)
		{
			sportTypeImageId = sportTypeId.toString();
		}
		else if (sportTypeId == 62)
		{
			sportTypeImageId = sportTypeId.toString();
		}
		else
		{
			sportTypeImageId = sportTypeId.toString();
		}
		
		return sportTypeImageId;
	}

}
