/*
 * Evaluates text conditions of the form "left operator right" and reports whether they hold. eval
 * and papiEval split their input on "||" and return true as soon as any part holds, throwing
 * IllegalArgumentException when a part has no recognisable comparison. eval reads only digit runs
 * as operands, while papiEval compares numbers as doubles and falls back to text operators when a
 * side is not numeric. evaluateString handles a single condition, choosing numeric or text
 * comparison by whether both sides parse as doubles. The class keeps no state between calls.
 */
package braneno.vsouls.Utilities;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EvalLevels {
	/**
	 * Returns true if any "||"-separated part holds and false if every part is false. For "1 > 2
	 * || 3 <= 3" the first part compares false, and the second compares true, so the result is
	 * true.
	 */
	public boolean eval(String eval) {
		String[] evalsSeparate = eval.split("\\|\\|");
		for (String getEval : evalsSeparate) {
			// Operands are bare digit runs, so signs and decimal points are not part of them, and
			// find() searches anywhere in the part: "-5 < 2" is read as 5 < 2. "<=" precedes "<"
			// in the alternation, so "3<=4" is read with "<=". A digit run too long for an int
			// makes parseInt throw NumberFormatException.
			Pattern pattern = Pattern.compile("(\\d+)\\s*(<=|<|>=|>|==|!=)\\s*(\\d+)");
			Matcher matcher = pattern.matcher(getEval);

			if (matcher.find()) {
				int val1 = Integer.parseInt(matcher.group(1));
				int val2 = Integer.parseInt(matcher.group(3));
				String operator = matcher.group(2);

				switch (operator) {
				case "<=":
					if (val1 <= val2) {
						return true;
					}
					// break leaves only the switch, so a part that compares false moves the loop
					// on to the next part instead of returning.
					break;
				case "<":
					if (val1 < val2) {
						return true;
					}
					break;
				case ">=":
					if (val1 >= val2) {
						return true;
					}
					break;
				case ">":
					if (val1 > val2) {
						return true;
					}
					break;
				case "==":
					if (val1 == val2) {
						return true;
					}
					break;
				case "!=":
					if (val1 != val2) {
						return true;
					}
					break;
				default:
					throw new IllegalArgumentException("Logical operator not found in: " + getEval);
				}
			} else {
				// Only reached if no earlier part was true, because evaluation stops at the first
				// true part; a malformed part after a true one is never examined.
				throw new IllegalArgumentException("Error when evaluating: " + getEval);
			}
		}
		// Reached only when every part compared false.
		return false;
	}
	
	/**
	 * Evaluates one condition with no "||" splitting. The first operator in array order that
	 * occurs anywhere in the string decides the split, and returns false when none occurs. For
	 * example, "3 < 4" gives true, and "abc equals abc" gives true.
	 */
	public boolean evaluateString(String getEval) {
        int operatorIndex = -1;
        // Order matters: each longer operator sits before the shorter one it contains, so "a <= b"
        // is split at "<=" rather than "<", and "a !equals b" at "!equals" rather than "equals".
        String[] operators = {"<=", "<", ">=", ">", "==", "!=", "!equalsIgnoreCase", "equalsIgnoreCase", "!equals", "equals", "!startsWith", "startsWith", "!contains", "contains"};

        for (String operator : operators) {
            operatorIndex = getEval.indexOf(operator);
            if (operatorIndex != -1) {
                String stringVal1 = getEval.substring(0, operatorIndex).trim();
                operator = operator.trim().replace(" ", "");
                String stringVal2 = getEval.substring(operatorIndex + operator.length()).trim();

                try {
					// Both sides numeric selects a double comparison. A text operator with numeric
					// sides, such as "5 equals 5", reaches the default case and throws
					// IllegalArgumentException.
					if (isNumeric(stringVal1) && isNumeric(stringVal2)) {
					    double val1 = Double.parseDouble(stringVal1.replace(" ", ""));
					    double val2 = Double.parseDouble(stringVal2.replace(" ", ""));
					    switch (operator) {
					        case "<=": return val1 <= val2;
					        case "<": return val1 < val2;
					        case ">=": return val1 >= val2;
					        case ">": return val1 > val2;
					        case "==": return val1 == val2;
					        case "!=": return val1 != val2;
					        default: throw new IllegalArgumentException("Logical operator not found in: " + getEval);
					    }
					} else {
					    // A comparison operator with a non-numeric side, such as "abc < 5",
					    // reaches the default case and throws. Text checks are case-sensitive
					    // except the equalsIgnoreCase pair; "Hello contains ell" gives true.
					    switch (operator) {
					        case "equals": return stringVal1.equals(stringVal2);
					        case "!equals": return !stringVal1.equals(stringVal2);
					    	case "equalsIgnoreCase": return stringVal1.equalsIgnoreCase(stringVal2);
					    	case "!equalsIgnoreCase": return !stringVal1.equalsIgnoreCase(stringVal2);
					        case "startsWith": return stringVal1.startsWith(stringVal2);
					        case "!startsWith": return !stringVal1.startsWith(stringVal2);
					        case "contains": return stringVal1.contains(stringVal2);
					    	case "!contains": return !stringVal1.contains(stringVal2);
					        default: throw new IllegalArgumentException("Logical operator not found in: " + getEval);
					    }
					}
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Cannot parse string to double: " + getEval);
                }
            }
        }
        return false;
    }

	/**
	 * True when Double.parseDouble accepts the whole string, which also admits forms such as
	 * "1e3", "NaN" and surrounding whitespace.
	 */
	private boolean isNumeric(String str) {
	    try {
	        Double.parseDouble(str);
	        return true;
	    } catch (NumberFormatException e) {
	        return false;
	    }
	}
	
	/**
	 * Like eval, but operands are any non-space text and numbers may be decimal. If both sides
	 * parse as doubles the comparison operators apply; otherwise the text operators apply to the
	 * whitespace-stripped sides. For example, "abc equals abc" is stripped to "abcequalsabc" and
	 * split at "equals" into "abc" and "abc", giving true.
	 */
	public boolean papiEval(String eval) {
	    String[] evalsSeparate = eval.split("\\|\\|");
	    for (String getEval : evalsSeparate) {
	        Pattern pattern = Pattern.compile("(\\S+?)\\s*(<=|<|>=|>|==|!=|equalsIgnoreCase|!equalsIgnoreCase|equals|!equals|startsWith|!startsWith|contains|!contains)\\s*(\\S+)");
	        // All whitespace is removed first, so "5 >= 3" and "5>=3" match alike and text
	        // operands lose inner spaces ("a b" becomes "ab"). The first side is the shortest
	        // that works, so "a !equals b" splits at "!equals", not at "equals".
	        Matcher matcher = pattern.matcher(getEval.replaceAll("\\s", ""));

	        if (matcher.find()) {
	            String operator = matcher.group(2);
	            String stringVal1 = matcher.group(1);
	            String stringVal2 = matcher.group(3);

	            // With both sides numeric, a text operator such as in "5 equals 5" hits the
	            // default case; its IllegalArgumentException is not a NumberFormatException, so it
	            // leaves the method.
	            try {
	            	double val1 = Double.parseDouble(stringVal1);
	            	double val2 = Double.parseDouble(stringVal2);

	                switch (operator) {
	                    case "<":
	                        if (val1 < val2) return true;
	                        break;
	                    case "<=":
	                        if (val1 <= val2) return true;
	                        break;
	                    case ">":
	                        if (val1 > val2) return true;
	                        break;
	                    case ">=":
	                        if (val1 >= val2) return true;
	                        break;
	                    case "==":
	                        if (val1 == val2) return true;
	                        break;
	                    case "!=":
	                        if (val1 != val2) return true;
	                        break;
	                    default:
	                        throw new IllegalArgumentException("Logical operator not found in: " + getEval);
	                }
	            } catch (NumberFormatException e) {
	                switch (operator) {
	                	case "equals":
                            if (stringVal1.equals(stringVal2)) return true;
                            break;
	                	case "!equals":
                            if (!stringVal1.equals(stringVal2)) return true;
                            break;
	                	case "equalsIgnoreCase":
	                        if (stringVal1.equalsIgnoreCase(stringVal2)) return true;
	                        break;
	                	case "!equalsIgnoreCase":
	                        if (!stringVal1.equalsIgnoreCase(stringVal2)) return true;
	                        break;
	                    case "startsWith":
	                        if (stringVal1.startsWith(stringVal2)) return true;
	                        break;
	                    case "!startsWith":
	                        if (!stringVal1.startsWith(stringVal2)) return true;
	                        break;
	                    case "contains":
	                        if (stringVal1.contains(stringVal2)) return true;
	                        break;
	                	case "!contains":
	                        if (!stringVal1.contains(stringVal2)) return true;
	                        break;
	                    default:
	                        throw new IllegalArgumentException("Logical operator not found in: " + getEval);
	                }
	            }
	        } else {
	            throw new IllegalArgumentException("Error when evaluating: " + getEval);
	        }
	    }
	    return false;
	}	
}
