package com.dradatro.android.common.viewmodel.converter;

import gueei.binding.Converter;
import gueei.binding.IObservable;
import gueei.binding.Utility;

/*
 * this Converter switches the resource id of the imageviews based on the given parameters each parameter can either be an resource id, or a string
 * value with the resource type and the name of the resource
 *
 * e.g. we have to ways to call this converter:
 *
 * [resourceId] -> the resource id of the image that needs to be loaded; resource id can also be a string value
 *
 * or
 *
 * [isTrue/false] -> boolean value; the imageview gets either the left (false) or the right (true) resource id (this means that you also need
 * to provide the left and right resource id)
 */
public class IMAGESWITCH extends Converter<Integer> {
    public IMAGESWITCH(IObservable<?>[] dependents) {
        super(Integer.class, dependents);
    }

    /**
     * Returns the resolved resource id, or null when no branch matches.
     */
    @Override
    public Integer calculateValue(Object... args) throws Exception {

        Integer resId = null;

        if (args != null && args.length > 0) {
            if (args[0] instanceof Integer) {

                int index = 0;
                Integer condition = (Integer) args[0];
                // is left and right set?
                if (args.length == 3 && args[1] instanceof String && args[2] instanceof String) {
                    String[] paramParts;
                    if (condition != null && condition == 0) {
                        paramParts = ((String) args[1]).split("/");
                    } else {
                        paramParts = ((String) args[2]).split("/");
                    }

                    // Resource strings are split on "/" into a type and a name. For example,
                    // "@drawable/icon" resolves name "icon" of type "drawable" once the "@" is
                    // removed.
                    resId = Utility.resolveResourceId(paramParts[1], this.getContext(), paramParts[0].replace("@", ""));
                } else if (args.length > 2 && args[1] instanceof String && args[2] instanceof String) {
                    String[] paramParts;
                    if (condition != null) {
                        // With three or more strings, condition selects args[condition + 1], so 0 picks args[1]
                        // and 1 picks args[2].
                        paramParts = ((String) args[condition + 1]).split("/");
                    } else {
                        paramParts = ((String) args[1]).split("/");
                    }

                    resId = Utility.resolveResourceId(paramParts[1], this.getContext(), paramParts[0].replace("@", ""));
                } else {
                    if (args.length == 3 && args[1] instanceof Integer && args[2] instanceof Integer) {
                        if (condition != null && condition == 0) {
                            resId = ((Integer) args[1]).intValue();
                        } else {
                            resId = ((Integer) args[2]).intValue();
                        }
                    } else if (args.length > 2 && args[1] instanceof Integer && args[2] instanceof Integer) {

                        if (condition != null) {
                            index = condition + 1;
                            // As with strings, condition selects args[condition + 1], so 0 picks
                            // args[1] and 1 picks args[2].
                            resId = ((Integer) args[index]).intValue();
                        } else {
                            resId = ((Integer) args[1]).intValue();
                        }
                    }
                }
            } else if (args[0] instanceof Boolean) {
                // False takes args[1] and true takes args[2], matching the left/right order in the
                // class comment. Both must be "@type/name" strings, not integer ids.
                boolean on = (Boolean) args[0];
                String[] paramParts;
                if (on) {
                    paramParts = ((String) args[2]).split("/");
                } else {
                    paramParts = ((String) args[1]).split("/");
                }

                resId = Utility.resolveResourceId(paramParts[1], this.getContext(), paramParts[0].replace("@", ""));

            } else if (args[0] instanceof String && args.length == 2 && args[1] instanceof String) {
                String[] paramParts = ((String) args[0]).split("/");

                // The second argument is appended to the resource name. For example,
                // "@drawable/level" with 3 resolves "level3".
                resId = Utility.resolveResourceId(paramParts[1] + args[1], this.getContext(), paramParts[0].replace("@", ""));

            } else if (args[0] instanceof String && args.length == 2 && args[1] instanceof Integer) {
                String[] paramParts = ((String) args[0]).split("/");

                resId = Utility.resolveResourceId(paramParts[1] + ((Integer) args[1]).toString(), this.getContext(), paramParts[0].replace("@", ""));

            }
        }

        return resId;
    }
}
