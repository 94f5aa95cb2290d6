package com.github.cydaza;

/**
 * Each constant pairs a pattern written in SimpleDateFormat letters with a label for what it
 * carries. The trailing comment shows a sample string for that pattern.
 */
public enum Format {
    TYPE1("dd'-'MMM'-'yy", "Strict date"),                          //24-Oct-16
    TYPE2("dd MMMM yyyy", "Strict date"),
    TYPE3("dX MMMM yyyy", "Strict date"),                           //24th August 2017
    TYPE4("MMMM, yyyy", "Strict date"),
    TYPE5("MMMM dX", "Strict date"),                                //May 19th
    TYPE6("MMMM dX 'at' hh:mm a", "Strict both"),                   //May 19th at 07:30 AM
    TYPE7("MMMM dX 'at' HH:mm 'hrs'", "Strict both"),               //May 19th at 18:00 hrs
    TYPE8("MMMM dX, yyyy 'at' hh:mm a", "Strict both"),             //May 19th, 2017 at 11:58 PM
    TYPE9("MMMM dX, yyyy 'at' HH:mm 'hrs'", "Strict both"),         //July 24th, 2017 at 18:11 hrs
    TYPE10("MMMM dd, yyyy h:mm:ss a z", "Strict both"),             //March 14, 2017 10:16:28 AM GMT
    TYPE11("MMM dd, yyyy h:mm a", "Strict both"),                   //Jul 10, 2017 6:45 PM
    TYPE12("MMM dd, yyyy h:mm:ss a", "Strict both"),                //Sep 05, 2017 9:00:34 AM
    TYPE13("EEEE, MMMM dd, yyyy", "Strict both"),                   //Wednesday, December 31, 2014
    TYPE14("EEEE, MMMM d, yyyy h:mm a", "Strict both"),             //Thursday, July 20, 2000 8:23 PM
    TYPE15("EEEE, MMMM d, yyyy h:mm:ss a", "Strict both"),          //Wednesday, July 10, 2002 2:00:54 PM
    /**
     * A doubled single quote is a literal apostrophe, so ''yy prints as '17.
     */
    TYPE16("EEE, MMM d, ''yy", "Strict both"),                      //Fri, Jan 27, '17
    TYPE17("EEE MMM dd HH:mm:ss z yyyy", "Strict both"),            //Tue Aug 15 17:05:40 BST 2017
    /**
     * Inside quotes, '' is also an apostrophe, giving "o'clock".
     */
    TYPE18("h 'o''clock' a", "Strict time"),                        //9 o'clock PM
    TYPE19("HH:mm 'hrs'", "Strict time"),                           //19:00 hrs
    TYPE20("h:mm a", "Strict time"),                                //7:30 AM
    TYPE21("h:mm:ss a", "Strict time"),                             //11:08:13 AM
    /**
     * "Strict date" labels reappear after time-only entries, so constant order does not group the
     * labels.
     */
    TYPE22("M/dd/yyyy", "Strict date"),                             //4/27/2017
    TYPE23("M/dd/yyyy h:mm a", "Strict both"),                      //09/02/2017 1:30 AM
    TYPE24("M/dd/yyyy h:mm:ss a", "Strict both"),                   //9/23/2006 11:26:33 AM
    TYPE25("dd/MM/yy", "Strict date"),                              //11/02/17
    TYPE26("dd/MM/yy 'at' h:mm a", "Strict both"),                  //16/03/13 at 9:35 PM
    TYPE27("dd/MMM/yyyy '-' HH:mm 'hrs'", "Strict both"),           //18/Nov/2015 - 13:32 hrs
    TYPE28("yyyy.MM.dd GG 'at' HH:mm:ss z", "Strict both"),         //2012.01.01 AD at 04:30:42 PDT
    /**
     * W, D and w mean week-in-month, day-in-year and week-in-year, so "244 day of 2017" is day
     * 244.
     */
    TYPE29("W 'week of' MMMM, yyyy", "Strict date"),                //2 week of December, 2016
    TYPE30("D 'day of' yyyy", "Strict date"),                       //244 day of 2017
    TYPE31("w 'week of' yyyy", "Strict date")                       //1 week of 2017
    ;

    String typeKey;
    /**
     * Only three labels are used: "Strict date", "Strict time" and "Strict both".
     */
    String strictCase;

    private Format(String typeKey, String strictCase) {
        this.typeKey = typeKey;
        this.strictCase = strictCase;
    }
}
