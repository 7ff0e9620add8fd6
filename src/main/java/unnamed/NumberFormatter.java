/*
 * Formats and parses amounts with DecimalFormat, which rounds half-even and uses the default
 * locale's symbols. The text variants strip grouping commas and treat input with characters other
 * than digits, dot and minus as non-numeric. When parsing fails, they fall back to a default value
 * or to the input.
 */
package unnamed;

import java.text.DecimalFormat;

import org.apache.commons.lang3.math.NumberUtils;

public class NumberFormatter {
    
    public static String formatAmount(Double inNumber) {

        // Groups by three with exactly two decimals, so 1234567.891 gives 1,234,567.89. A null
        // argument throws IllegalArgumentException.
        DecimalFormat df = new DecimalFormat("#,###,##0.00"); 

        String outStr = df.format(inNumber);

        return outStr;
    }

    public String formatAmountText(String inNumberStr) {
        String outStr;
        try{
            DecimalFormat df = new DecimalFormat("#,###,##0.00"); 

            Double inNumber = 0.0;
            // Null or empty input gives 0.00.
            if((inNumberStr==null)||(inNumberStr.isEmpty())){
                outStr = df.format(inNumber);
                return outStr;
            }
            
            if(inNumberStr.contains(",")){
                inNumberStr = inNumberStr.replace(",", "");
            }
            
            // Any other character returns the text with its commas already removed, so $1,000
            // comes back as $1000. Input such as 1-2 passes this check but fails parsing, and the
            // catch returns it the same way.
            if(!(inNumberStr.matches("[0-9.-]*"))){
                outStr = inNumberStr;
            }
            else{
                inNumber = Double.parseDouble(inNumberStr);

                outStr = df.format(inNumber);
                
            }

        }catch(Exception e) {
            outStr = inNumberStr;
        }
        
        return outStr;        
    }

    // round it to an integer with rounding
    public Integer toRoundedInteger(Double inNumber) {
        try{
            // Half-even rounding: 2.5 gives 2 and 3.5 gives 4. A null input or a result outside
            // the int range fails and returns 0.
            DecimalFormat df = new DecimalFormat("0"); 
            String inStr = df.format(inNumber);
            Integer outNo = Integer.parseInt(inStr);

            return outNo;
        }catch(Exception e) {
        }
        
        return 0;
    }
        
    // round it to two decimals
    public Double roundToTwoDecimals(Double inNumber) {
        Double outNo;
        try{
            DecimalFormat df = new DecimalFormat("0.00"); 
            // Rounds by formatting and parsing back, so 1.239 becomes 1.24. If either step fails,
            // for example for null or in a locale with a comma decimal separator, the input is
            // returned unrounded.
            String inStr = df.format(inNumber);
            outNo = Double.parseDouble(inStr);

            return outNo;

        }catch(Exception e) {
        }
        
        outNo = inNumber;
        
        return outNo;
    }
    
    public Double parseToTwoDecimals(String inNumberStr) {
        Double outNo;
        String inStr = inNumberStr;
        
        DecimalFormat df = new DecimalFormat("0.00");
        
        Double inNumber = 0.0;

        outNo = 0.0;
        
        if (inNumberStr!=null){
            if (!inNumberStr.isEmpty()){
                if(inNumberStr.contains(",")){
                    inStr = inNumberStr.replace(",", "");
                }
            }
        }
        
        // isCreatable also accepts hex and exponent forms, but the regex then rejects them, so
        // 0x1F and 1e3 give 0.0, as null and empty input do. Input 1,234.567 gives 1234.57.
        if(NumberUtils.isCreatable(inStr) && inStr.matches("[0-9.-]*")){
            inNumber = Double.parseDouble(inStr);

            inStr = df.format(inNumber);

            outNo = Double.parseDouble(inStr);
        }

        return outNo;
    }

    // NOTE:: # gives rounded whole number
    public String formatWholeNumber(Double inNumber) {

        // Half-even rounding makes 1234.5 give 1,234 and 1235.5 give 1,236.
        DecimalFormat df = new DecimalFormat("#,###,##0"); 

        String outStr = df.format(inNumber);

        return outStr;
    }
    
    public String formatWholeNumberText(String inNumberStr) {
        String outStr = inNumberStr;
        
        try{
            DecimalFormat df = new DecimalFormat("#,###,##0"); 

            Double inNumber = 0.0;
            
            if (inNumberStr!=null){
                if (!inNumberStr.isEmpty()){
                    if(inNumberStr.contains(",")){
                        outStr = inNumberStr.replace(",", "");
                    }
                }
            }
            
            // Empty text matches too but fails parsing, so the catch returns it unchanged; null
            // throws inside the try and comes back as null. Non-matching text is returned with its
            // commas removed, while a parse failure returns the original text with its commas.
            if(outStr.matches("[0-9.-]*")){
                inNumber = Double.parseDouble(outStr);

                outStr = df.format(inNumber);
                
                return outStr;
            }

        }catch(Exception e) {
            outStr = inNumberStr;
        }
        
        return outStr;        
    }
    
    
}
