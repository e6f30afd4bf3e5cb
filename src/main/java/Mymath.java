/**
 * Converts longitude/latitude to Web Mercator values divided by 148000; only slots 0 and 1 get
 * filled.
 */
public class Mymath {
	public static int[] latlongtomercator(float lng , float lat) {
		int[] x_y = new int[4];
		double x = lng*20037508.34/180;

		double y = Math.log(Math.tan((90+lat)*Math.PI/360))/(Math.PI/180);
		y = y*20037508.34/180;
		x_y[0] = (int) (x/148000); x_y[1] = (int) (y/148000);  
		return x_y;
	}

}
