import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NETWORK {
	public static List<UI.table_data> get_data() throws IOException{
		
		List<UI.table_data> list = new ArrayList<UI.table_data>();	
		 String max = DATABASE.find_Max(); //get latest date in sql
		 int count = 1; boolean sign = true; //sign is a flag to stop the loop once an already stored date is reached
		 // Pages 1 to 87 are requested.
		 while(count <88 && sign) { //max pageview is 87
   
        // The system property quakes.source, when set, replaces the address before the page number.
        Document doc = Jsoup.connect(System.getProperty("quakes.source",
        		"https://www.emsc-csem.org/Earthquake/?view=")+count).get();
        count++;
        // The data table is the fifth tbody on the page; if the page has fewer, get throws.
        Element tables = doc.select("tbody").get(4);
        Elements tr = tables.select("tr");
        for (Element row : tr) {
             Elements td = row.select("td");
             
             if (row.className().contains("ligne")) { //the class of all rows looks like "ligne" or "ligne2",
        			 											//so we get them by splited with ligne.
            	 String date =td.get(3).select("a").text();
            	 // Dates compare as text against the stored maximum, and rows are expected newest
            	 // first, so the first row that is not newer ends the scan.
            	 if(date.compareTo(max) > 0) {
            		 // The row's HTML id becomes the record id; a non-numeric id throws
            		 // NumberFormatException.
            		 int id = Integer.parseInt(row.id());
     				float latitude = Float.parseFloat(td.get(4).text());
     				float longitude = Float.parseFloat(td.get(6).text());
     				float magnitude = Float.parseFloat(td.get(10).text());
     				float depth = Float.parseFloat(td.get(8).text());
     				String region = td.get(11).text();
     				// Column 5 holds the N/S marker for column 4, and column 7 holds the E/W
     				// marker for column 6.
     				if (td.get(5).text().equals("S"))//southern latitudes are stored as negative values
     					latitude = -latitude;
     				
     				if(td.get(7).text().equals("W")) //similar method to fix data
     					longitude = -longitude;
     				list.add(new UI.table_data(id,date,latitude,longitude,depth,magnitude,region));
            	 }
            	 else {
            		 sign = false;
            		 // The break only leaves this page's row loop; clearing sign is what stops
            		 // further pages being fetched.
            		 break;
            	 }

             }    	
        }
        
        }	        
		
		return list;
	}

}
