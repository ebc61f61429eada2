/*
 * Turns binding arguments into an Android resource id, picking among resource references or
 * integer ids by the type of the first argument. A reference is a string of the form "@type/name".
 * It is split on "/", "@" is dropped from the type part, and the name, context and type are handed
 * to Utility.resolveResourceId. An Integer or Boolean first argument selects one of the later
 * arguments. A String first argument serves as a name prefix or as a feature key. Inputs that
 * match no form yield null.
 */
package com.dradatro.android.viewmodel.converter;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.ApplicationStatus;

import gueei.binding.Converter;
import gueei.binding.IObservable;
import gueei.binding.Utility;

public class IMAGESWITCH extends Converter<Integer> {

	public IMAGESWITCH(IObservable<?>[] dependents) {
		super(Integer.class, dependents);
	}

	@Override
	public Integer calculateValue(Object... args) throws Exception {
        // Stays null when no branch matches, which includes a null or empty argument list.
        Integer returner = null;
        if (args != null && args.length>0){
            if (args[0] instanceof Integer){
                Integer condition = (Integer)args[0];
                // With exactly two string alternatives, 0 picks args[1] and any other number picks
                // args[2]. For example, (1, "@drawable/off", "@drawable/on") resolves "on" as a
                // drawable.
                if (args.length==3 && args[1] instanceof String && args[2] instanceof String){
                    String[] names = null;
                    if (condition!=null && condition==0){
                        names = ((String) args[1]).split("/");
                    } else {
                        names = ((String) args[2]).split("/");
                    }
                    // names[1] is the resource name and names[0] without "@" is its type, so the
                    // reference needs a "/" for names[1] to exist.
                    returner = Utility.resolveResourceId(names[1], getContext(), names[0].replace("@", ""));
                } else if (args.length>2 && args[1] instanceof String && args[2] instanceof String){
                    String[] names = null;
                    if (condition!=null){
                        names = ((String) args[condition+1]).split("/");
                    } else {
                        names = ((String) args[1]).split("/");
                    }
                    returner = Utility.resolveResourceId(names[1], getContext(), names[0].replace("@", ""));
                }else if (args.length==3 && args[1] instanceof Integer && args[2] instanceof Integer){
                    if (condition!=null && condition==0){
                        returner = (Integer)args[1];
                    } else {
                        returner = (Integer)args[2];
                    }
                }else if (args.length>2 && args[1] instanceof Integer && args[2] instanceof Integer){
                    // As in the string form, the Integer picks args[condition+1], so 0 selects
                    // args[1].
                    if (condition!=null){
                        returner = (Integer)args[condition+1];
                    } else {
                        returner = (Integer)args[1];
                    }
                }
            } else if (args[0] instanceof Boolean){
                // false picks args[1] and true picks args[2]. Both must be reference strings.
                String[] names = ((String) args[((Boolean)args[0]) ? 2 : 1 ]).split("/");
                returner = Utility.resolveResourceId(names[1], getContext(), names[0].replace("@", ""));
            } else if (args[0] instanceof String && args.length==2 && args[1] instanceof String){
                String[] names = ((String) args[0]).split("/");
                returner = Utility.resolveResourceId(names[1]+args[1], getContext(), names[0].replace("@", ""));
            } else if (args[0] instanceof String && args.length==2 && args[1] instanceof Integer){
                String[] names = ((String) args[0]).split("/");
                returner = Utility.resolveResourceId(names[1]+((Integer)args[1]).toString(), getContext(), names[0].replace("@", ""));
            } else if (args[0] instanceof String && args.length==3 && args[1] instanceof String && args[2] instanceof String){
                // The configuration is cast to the app's own type so a feature value can be read
                // for the key in args[0]. A value of 1 picks args[1]; any other value picks
                // args[2].
                DradatroConfiguration config = (DradatroConfiguration) ApplicationStatus.getInstance().getConfiguration();
                int featureId = config.getFeatureOrDefault((String)args[0], 1, 0);
                String[] names = null;
                if (featureId==1){
                    names = ((String) args[1]).split("/");
                } else {
                    names = ((String) args[2]).split("/");
                }
                returner = Utility.resolveResourceId(names[1], getContext(), names[0].replace("@", ""));
            } else if (args[1] instanceof Long){
                String[] names = ((String) args[0]).split("/");
                returner = Utility.resolveResourceId(names[1]+((Long)args[1]).toString(), getContext(), names[0].replace("@", ""));
            }
        }
		return returner;
	}

}
