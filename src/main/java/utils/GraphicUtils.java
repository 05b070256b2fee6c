package utils;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Plane geometry for the map shapes.
 */
public final class GraphicUtils {

	private GraphicUtils() {
	}

	/**
	 * The convex hull (monotone chain) of the points x0, y0, x1, y1, … in the first len values of pts.
	 * @return the hull's corners in counter-clockwise order as x0, y0, x1, y1, …
	 */
	public static double[] convexHull(double[] pts, int len) {
		int n = len / 2;
		double[][] p = new double[n][];
		for (int i = 0; i < n; i++) {
			p[i] = new double[] { pts[2 * i], pts[2 * i + 1] };
		}
		Arrays.sort(p, Comparator.<double[]>comparingDouble(a -> a[0]).thenComparingDouble(a -> a[1]));
		if (n < 3) {
			double[] result = new double[2 * n];
			for (int i = 0; i < n; i++) {
				result[2 * i] = p[i][0];
				result[2 * i + 1] = p[i][1];
			}
			return result;
		}
		double[][] hull = new double[2 * n][];
		int k = 0;
		// lower hull, then upper hull
		for (int i = 0; i < n; i++) {
			while (k >= 2 && cross(hull[k - 2], hull[k - 1], p[i]) <= 0) {
				k--;
			}
			hull[k++] = p[i];
		}
		for (int i = n - 2, lower = k + 1; i >= 0; i--) {
			while (k >= lower && cross(hull[k - 2], hull[k - 1], p[i]) <= 0) {
				k--;
			}
			hull[k++] = p[i];
		}
		// the last point is the first one again
		double[] result = new double[2 * (k - 1)];
		for (int i = 0; i < k - 1; i++) {
			result[2 * i] = hull[i][0];
			result[2 * i + 1] = hull[i][1];
		}
		return result;
	}

	private static double cross(double[] o, double[] a, double[] b) {
		return (a[0] - o[0]) * (b[1] - o[1]) - (a[1] - o[1]) * (b[0] - o[0]);
	}
}
