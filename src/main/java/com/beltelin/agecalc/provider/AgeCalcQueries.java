/*
 * Names the column lists and sort orders used when querying the facts and birthdays tables through
 * the provider. Integer constants give each column's position in the matching projection, so
 * cursor reads can use fixed indices instead of looking names up.
 */
package com.beltelin.agecalc.provider;

public class AgeCalcQueries {

    public interface FactsQuery {
        String[] PROJECTION = {
                "_id",                                      //00
                "fact_date",                                //01
                "fact_year",                                //02
                "fact_text",                                //03
                "fact_type",                                //04
                "fact_significant",                         //05
        };

        /**
         * Newest fact year first.
         */
        String SORT = AgeCalcContract.Facts.F_year + " DESC";

        String[] PROJECTION_ONLY_IDS = {
                "_id"
        };

        /**
         * Each index must stay equal to its column's position in PROJECTION:
         * cursor.getString(F_text) reads position 3, fact_text, so reordering the array without
         * these constants would read the wrong column.
         */
        int F_id = 0;
        int F_date = 1;
        int F_year = 2;
        int F_text = 3;
        int F_type = 4;
        int F_significant = 5;
        int F_image = 6;
        int F_parent = 7;

    }

    public interface BirthdaysQuery {
        String[] PROJECTION = {
                "_id",                 //00
                "B_main",              //01
                "B_name",              //02
                "B_widget",            //03
                "B_year",              //04
                "B_month",             //05
                "B_day",               //06
                "B_hour",              //07
                "B_minute",            //08
        };

        String SORT = AgeCalcContract.Birthdays._ID + " ASC";

        int B_id = 0;
        int B_main = 1;
        int B_name = 2;
        int B_widget = 3;
        int B_year = 4;
        int B_month = 5;
        int B_day = 6;
        int B_hour = 7;
        int B_minute = 8;
    }
}
