/*
 * Stores earthquake rows in one SQL table named quakes, reached through JDBC. db_configuration
 * reads the driver class and the connection prefix and path from the classpath resource
 * local.properties into shared static fields, then creates the table. It must run before the other
 * methods, because each of them builds its URL from those fields. load_data filters stored rows
 * into UI.table_data objects, refresh_data writes a list of them in one transaction, and find_Max
 * returns the greatest stored UTC_date text. In the last three methods, failures print to standard
 * error and end the process with System.exit(1).
 */
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class DATABASE
{
    //set config
    static String datapath;
    static String dataclassname;
    /**
     * Prefix placed before datapath to form the JDBC URL, for example a scheme such as
     * jdbc:sqlite: followed by a file path.
     */
    static String dataport;
    public static void db_configuration(){
        Properties p = new Properties();
        try (InputStream pInStream = DATABASE.class.getClassLoader().getResourceAsStream("local.properties")) {
            p.load(pInStream);
        } catch (IOException e) {
            e.printStackTrace();
        }


        // A missing key leaves its field null, and Java string joining then puts the text null
        // into the URL.
        datapath   = p.getProperty("datapath");
        dataclassname  = p.getProperty("dataclassname");
        dataport = p.getProperty("dataport");        
        try
        {
            Class.forName(dataclassname);
            Connection c = DriverManager.getConnection(dataport+datapath);
            // id is the key, so "insert or ignore" skips a quake already stored.
            c.createStatement().execute("create table if not exists quakes(id integer primary key,"
            		+ "UTC_date text,latitude real,longitude real,depth real,magnitude real,region text)");
            c.close();
        }
        catch (Exception e)
        {
            System.err.println( e.getClass().getName() + ":" + e.getMessage() );
        }
    }
    /**
     * Returns rows whose depth is strictly above depth, whose magnitude is at least magnitude,
     * whose region contains region as a substring, and whose UTC_date lies between the two bounds
     * compared as text. An empty region gives the pattern %%, which matches any non-null region.
     * The list comes back empty when nothing matches.
     */
    public static List<UI.table_data> load_data(String date1,String date2, float magnitude, float depth,String region)//connect and get data
    {
        List<UI.table_data> list = new ArrayList<UI.table_data>();
  
        try
        {
        	Connection c = null;
        	PreparedStatement pstmt = null;
        	String psql = "select * from quakes where  depth > ? and magnitude >= ? and region like ?"
        			+ "and (UTC_date Between ? and ?)  ";
        	try
            {
                Class.forName(dataclassname);  //需要导入第三方库  jar文件
            }
            catch (Exception e)
            {
                System.err.println("Cannot find the driver");
                System.exit(1);
            }

            String url = dataport+datapath; //读取配置文件 local.properties
            
            try
            {
                c = DriverManager.getConnection(url); //creat a connection url 
                c.setAutoCommit(false);
                System.out.println("Opened database successfully");
            }
            catch (Exception e)
            {
                System.err.println(e.getMessage());
                System.exit(1);
            }
            
            pstmt = c.prepareStatement(psql);
            pstmt.setFloat(1,depth);
            pstmt.setFloat(2, magnitude); //get all data that fits the condition
            pstmt.setString(3, "%"+region+"%");
            // The end bound is padded with hour 24, so date2 2020-01-05 becomes 2020-01-05
            // 24:00:00.0. As text this sorts after every time on that day with an hour below 24,
            // so the whole day is included.
            pstmt.setString(4,date1+" 00:00:00.0");pstmt.setString(5,date2+" 24:00:00.0");
            ResultSet rs = pstmt.executeQuery();        //excute sql
           
            while (rs.next()) {
            	list.add(new UI.table_data(rs.getInt("id"),rs.getString("UTC_date"),
						rs.getFloat("latitude"), rs.getFloat("longitude")
            			, rs.getFloat("depth"), rs.getFloat("magnitude"),rs.getString("region")));
     
            }

            rs.close();
            pstmt.close();
            c.close();       
        }
        catch (Exception e)
        {
            System.err.println( e.getClass().getName() + ":" + e.getMessage() );
            System.exit(1);
        }

        return list;
    }
    /**
     * Reuses one prepared statement for every row, and insert or ignore leaves any row whose id is
     * already stored untouched. Auto-commit is off, so nothing is kept until the commit after the
     * loop. An exception partway through exits the process before that commit is reached.
     */
    public static void refresh_data(List<UI.table_data> list) //insert data to database, 
    {
        try
        {
        	Connection c = null;
        	PreparedStatement pstmt = null;
        	String url = dataport+datapath;
        	// The column list puts magnitude before depth, which matches parameters 5 and 6 below.
        	String psql = "insert or ignore into quakes(id,UTC_date,latitude,longitude,magnitude,"
        			+ "depth,region) values(?,?,?,?,?,?,?)";
        	try
            {
                Class.forName(dataclassname);  //jar
            }
            catch (Exception e)
            {
                System.err.println("wtf Cannot find the driver");
                System.exit(1);
            }
            
            try
            {
                c = DriverManager.getConnection(url); 
                c.setAutoCommit(false);
                System.out.println("Opened database successfully");
            }
            catch (Exception e)
            {
                System.err.println(e.getMessage());
                System.exit(1);
            }
            
            pstmt = c.prepareStatement(psql);
            for(UI.table_data row: list ) { //write data to sql
            	pstmt.setInt(1, row.getid());
            	pstmt.setString(2, row.getUTC_date());
            	pstmt.setFloat(3, row.getlatitude());
            	pstmt.setFloat(4, row.getlongitude());
            	pstmt.setFloat(5, row.getmagnitude());
            	pstmt.setFloat(6, row.getdepth());
            	pstmt.setString(7, row.getregion());
            	pstmt.execute();
            	System.out.println("succuss");
            }
            pstmt.close();
            c.commit();
            c.close(); 
        }
        catch (Exception e)
        {
            System.err.println( e.getClass().getName() + ":" + e.getMessage() );
            System.exit(1);
        }
    }
    /**
     * Returns the greatest UTC_date as text. This is the latest date only while all stored dates
     * share one sortable format, and it is the empty string for an empty table.
     */
    public static String find_Max()//find the latest date in sql
    {
    	String Max = "";
        try
        {
        	Connection c = null;
        	PreparedStatement pstmt = null;
        	String url = dataport+datapath;
        	String psql = "select MAX(UTC_date) from quakes ";
        	try
            {
                Class.forName(dataclassname);  //jar
            }
            catch (Exception e)
            {
                System.err.println("wtf Cannot find the driver");
                System.exit(1);
            }
            
            try
            {
                c = DriverManager.getConnection(url); 
                c.setAutoCommit(false);
                System.out.println("Opened database successfully");
            }
            catch (Exception e)
            {
                System.err.println(e.getMessage());
                System.exit(1);
            }
            
            pstmt = c.prepareStatement(psql);
	        ResultSet rs = pstmt.executeQuery();
	        rs.next(); //MAX always gives one row
	        Max = rs.getString(1);
	        if (Max == null) //an empty table has no latest date
	        	Max = "";
	        rs.close();
            pstmt.close();
            c.close();
        }
        catch (Exception e)
        {
            System.err.println( e.getClass().getName() + ":" + e.getMessage() );
            System.exit(1);
        }
        return Max;
    }
}
