/*
 * Works on the alpha channel of Android bitmaps used as masks. blur and feather each copy the
 * input, rebuild the shared listPoint field with every non-transparent pixel that has a fully
 * transparent neighbour among its eight, and then soften that edge. blur paints blurred black dots
 * at those points on a Canvas. feather passes the pixel array through alpha, which ramps alpha
 * inward from each point, and writes it back. The remaining methods only read alpha: they find the
 * lowest non-opaque pixel, build a path or bounding rectangle over visible pixels, or test sampled
 * coverage against a percentage.
 */
package g3.videoeditor.sky;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import java.util.ArrayList;

public class FindHorizon {
	/**
	 * Edge points, as (x, y), of the bitmap last passed to blur or feather. Each of those calls
	 * clears and refills it, so one call's points are replaced by the next call's.
	 */
	ArrayList<Point> listPoint = new ArrayList<Point>();
	/**
	 * Fades pixels near each edge point. The point itself becomes 0, and up to radius - 1 pixels
	 * to its right, above, below and left get alpha step, 2 * step and so on, where step = 255 /
	 * radius. For radius 5, step is 51, so the four pixels on one side get 51, 102, 153 and 204.
	 * isEffected, indexed [x][y], marks pixels already faded by an earlier point. Where such a
	 * pixel has a lower alpha, the ramp keeps that value and continues from it. pixels is changed
	 * in place and returned.
	 */
	public int[] alpha(ArrayList<Point> existedTop, int radius, int[] pixels, int width, int height, boolean[][] isEffected) {
		// A radius of 0 would divide by zero in 255 / radius. With radius 1 the loops do not run,
		// and only the edge point itself is cleared.
		if (radius == 0) {
			radius = 1;
		}

		for (Point top : existedTop) {
			// Writing 0 makes the edge point fully transparent and also clears its colour
			// channels.
			pixels[width * top.y + top.x] = 0;
			int alpha = 255;
			int step = alpha / radius;
			int tmp = width * top.y, tmpAlpha = step;
			// side right
			for (int i = top.x + 1; i < top.x + radius && i <= width - 1; i++) {
				int a, r, g, b;
				a = Color.alpha(pixels[tmp + i]);
				r = Color.red(pixels[tmp + i]);
				g = Color.green(pixels[tmp + i]);
				b = Color.blue(pixels[tmp + i]);
				// Alpha below 2 is treated as already transparent, so the ramp in this direction
				// stops there instead of crossing the gap.
				if (a < 2) {
					break;
				}
				if (isEffected[i][top.y] && tmpAlpha > a) {
					tmpAlpha = a;
				}
				isEffected[i][top.y] = true;
				pixels[tmp + i] = Color.argb(tmpAlpha, r, g, b);
				tmpAlpha += step;
			}

			// side upper
			tmpAlpha = step;
			for (int i = top.y - 1; i > top.y - radius && i >= 0; i--) {
				int a, r, g, b;
				a = Color.alpha(pixels[width * i + top.x]);
				r = Color.red(pixels[width * i + top.x]);
				g = Color.green(pixels[width * i + top.x]);
				b = Color.blue(pixels[width * i + top.x]);
				if (a < 2) {
					break;
				}
				if (isEffected[top.x][i] && tmpAlpha > a) {
					tmpAlpha = a;
				}
				isEffected[top.x][i] = true;
				pixels[width * i + top.x] = Color.argb(tmpAlpha, r, g, b);
				tmpAlpha += step;
			}

			// side bottom
			tmpAlpha = step;
			for (int i = top.y + 1; i < top.y + radius && i <= height - 1; i++) {
				int a, r, g, b;
				a = Color.alpha(pixels[width * i + top.x]);
				r = Color.red(pixels[width * i + top.x]);
				g = Color.green(pixels[width * i + top.x]);
				b = Color.blue(pixels[width * i + top.x]);
				if (a < 2) {
					break;
				}
				if (isEffected[top.x][i] && tmpAlpha > a) {
					tmpAlpha = a;
				}
				isEffected[top.x][i] = true;
				pixels[width * i + top.x] = Color.argb(tmpAlpha, r, g, b);
				tmpAlpha += step;
			}

			// side left
			tmp = width * top.y;
			tmpAlpha = step;
			for (int i = top.x - 1; i > top.x - radius && i >= 0; i--) {
				int a, r, g, b;
				a = Color.alpha(pixels[tmp + i]);
				r = Color.red(pixels[tmp + i]);
				g = Color.green(pixels[tmp + i]);
				b = Color.blue(pixels[tmp + i]);
				if (a < 2) {
					break;
				}
				if (isEffected[i][top.y] && tmpAlpha > a) {
					tmpAlpha = a;
				}
				isEffected[i][top.y] = true;
				pixels[tmp + i] = Color.argb(tmpAlpha, r, g, b);
				tmpAlpha += step;
			}
		}
		return pixels;
	}

	/**
	 * Returns a softened copy and leaves the input unchanged. It finds the same edge points as
	 * feather, then draws a black circle of radius 2 at each one with a BlurMaskFilter of the
	 * given radius. The edge is therefore darkened and blurred, not faded to transparent. The copy
	 * is made mutable so the Canvas can draw on it.
	 */
	public Bitmap blur(Bitmap bit, int radius) {
		Bitmap overlay = bit.copy(bit.getConfig(), true);
		final int width = overlay.getWidth(), height = overlay.getHeight();
		int[] pixels = new int[width * height];
		overlay.getPixels(pixels, 0, width, 0, 0, width, height);
		int[][] alphaArr = new int[width][height];
		boolean[][] isEffected = new boolean[width][height];

		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				int a = Color.alpha(pixels[i * width + j]);
				alphaArr[j][i] = a;
				isEffected[j][i] = false;
			}
		}
		// listPoint is rebuilt on each call from the edges of the current bitmap.
		listPoint.clear();
		if (listPoint.size() == 0) {
			// collect non-transparent pixels that touch a fully transparent neighbour
			for (int i = 0; i < width; i++) {
				for (int j = 0; j < height; j++) {
					if (alphaArr[i][j] == 0) {
						continue;
					}
					// Only neighbours inside the bitmap are tested, so lying on the image border
					// does not by itself make a pixel an edge. The else-if chain adds each pixel
					// at most once.
					if ((i - 1 >= 0 && j - 1 >= 0 && alphaArr[i - 1][j - 1] == 0)
							|| ((j - 1 >= 0 && alphaArr[i][j - 1] == 0))
							|| ((i + 1 < width && j - 1 >= 0 && alphaArr[i + 1][j - 1] == 0))) {
						listPoint.add(new Point(i, j));
					} else if ((i - 1 >= 0 && alphaArr[i - 1][j] == 0)
							|| (i + 1 < width && alphaArr[i + 1][j] == 0)) {
						listPoint.add(new Point(i, j));
					} else if (i - 1 >= 0 && j + 1 < height
							&& alphaArr[i - 1][j + 1] == 0) {
						listPoint.add(new Point(i, j));
					} else if (j + 1 < height && alphaArr[i][j + 1] == 0) {
						listPoint.add(new Point(i, j));
					} else if (i + 1 < width && j + 1 < height
							&& alphaArr[i + 1][j + 1] == 0) {
						listPoint.add(new Point(i, j));
					}
				}
			}
		}

		Canvas canvas = new Canvas(overlay);
		Paint paint1 = new Paint();
		paint1.setAntiAlias(true);
		paint1.setColor(Color.BLACK);
		paint1.setStrokeWidth(1);
		paint1.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
		paint1.setStyle(Paint.Style.FILL_AND_STROKE);
		for (int k = 0; k < listPoint.size(); k++) {
			canvas.drawCircle(listPoint.get(k).x, listPoint.get(k).y, 2, paint1);
		}
		return overlay;
	}

	/**
	 * Uses the same edge search as blur, but fades the edge through alpha instead of painting over
	 * it. The resulting array is then written back into the mutable copy.
	 */
	public Bitmap feather(Bitmap bit, int radius) {
		Bitmap overlay = bit.copy(bit.getConfig(), true);
		final int width = overlay.getWidth(), height = overlay.getHeight();
		int[] pixels = new int[width * height];
		overlay.getPixels(pixels, 0, width, 0, 0, width, height);
		int[][] alphaArr = new int[width][height];
		boolean[][] isEffected = new boolean[width][height];

		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				int a = Color.alpha(pixels[i * width + j]);
				alphaArr[j][i] = a;
				isEffected[j][i] = false;
			}
		}
		listPoint.clear();
		if (listPoint.size() == 0) {
			// collect non-transparent pixels that touch a fully transparent neighbour
			for (int i = 0; i < width; i++) {
				for (int j = 0; j < height; j++) {
					if (alphaArr[i][j] == 0) {
						continue;
					}
					if ((i - 1 >= 0 && j - 1 >= 0 && alphaArr[i - 1][j - 1] == 0)
							|| ((j - 1 >= 0 && alphaArr[i][j - 1] == 0))
							|| ((i + 1 < width && j - 1 >= 0 && alphaArr[i + 1][j - 1] == 0))) {
						listPoint.add(new Point(i, j));
					} else if ((i - 1 >= 0 && alphaArr[i - 1][j] == 0)
							|| (i + 1 < width && alphaArr[i + 1][j] == 0)) {
						listPoint.add(new Point(i, j));
					} else if (i - 1 >= 0 && j + 1 < height
							&& alphaArr[i - 1][j + 1] == 0) {
						listPoint.add(new Point(i, j));
					} else if (j + 1 < height && alphaArr[i][j + 1] == 0) {
						listPoint.add(new Point(i, j));
					} else if (i + 1 < width && j + 1 < height
							&& alphaArr[i + 1][j + 1] == 0) {
						listPoint.add(new Point(i, j));
					}
				}
			}
		}

		// isEffected is still all false here, so the first ramp to reach a pixel sets its alpha
		// outright.
		pixels = alpha(listPoint, radius, pixels, width, height, isEffected);

		overlay.setPixels(pixels, 0, width, 0, 0, width, height);
		return overlay;
	}

	/**
	 * Scans each column from the bottom up to its first pixel with alpha below 255, and keeps the
	 * hit with the greatest y. Because the comparison is strict, the leftmost column wins ties. If
	 * column 3 first hits at y = 40 and column 7 at y = 52, the result is (7, 52). A fully opaque
	 * bitmap yields (-1, -1).
	 */
	public Point find(Bitmap bit) {
		int width = bit.getWidth(), height = bit.getHeight();
		int[] pixels = new int[width * height];
		bit.getPixels(pixels, 0, width, 0, 0, width, height);

		int[][] alphaArr = new int[width][height];
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				int a = Color.alpha(pixels[i * width + j]);
				alphaArr[j][i] = a;
			}
		}
		Point result = new Point(-1, -1);
		for (int i = 0; i < width; i++) {
			for (int j = height - 1; j >= 0; j--) {
				if (alphaArr[i][j] < 255) {
					if (j > result.y) {
						result = new Point(i, j);
					}
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Joins every pixel with alpha above 100 with straight lines, in row-major order starting from
	 * the first one. At least one such pixel must exist, because list.get(0) throws otherwise.
	 */
	public Path getPathBorderOfBitmap(Bitmap b) {
		Bitmap overlay = b.copy(b.getConfig(), true);
		final int width = overlay.getWidth(), height = overlay.getHeight();
		int[] pixels = new int[width * height];
		overlay.getPixels(pixels, 0, width, 0, 0, width, height);
		int[][] alphaArr = new int[width][height];
		boolean[][] isEffected = new boolean[width][height];
		ArrayList<Point> list = new ArrayList<Point>();
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				int a = Color.alpha(pixels[i * width + j]);
				alphaArr[j][i] = a;
				if (a > 100) {
					list.add(new Point(j, i));
				}
				isEffected[j][i] = false;
			}
		}
		Path mPath = new Path();
		mPath.moveTo(list.get(0).x, list.get(0).y);
		for (int i = 1; i < list.size(); i++) {
			mPath.lineTo(list.get(i).x, list.get(i).y);
		}
		return mPath;
	}
	
	/**
	 * Returns the bounding box of all pixels with nonzero alpha. right and bottom are the
	 * coordinates of the last such column and row themselves. Visible pixels at (2, 5) and (9, 3)
	 * give left 2, top 3, right 9, bottom 5. A bitmap with no visible pixel gives (-1, -1, -1,
	 * -1).
	 */
	public Rect getRectMaskContent(Bitmap b) {
		int width = b.getWidth();
		int height = b.getHeight();
		int[] pixels = new int[width*height];
		b.getPixels(pixels, 0, width, 0, 0, width, height);
		int left = -1, top = -1, right = -1, bottom = -1;
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				if (Color.alpha(pixels[i*width+j]) == 0) {
					continue;
				}
				// The -1 pair means no visible pixel has been seen yet, and the first one found
				// seeds all four bounds.
				if (left == -1 && top == -1) {
					left = j;
					top = i;
					right = j;
					bottom = i;
				} else {
					left = Math.min(left, j);
					top = Math.min(top, i);
					right = Math.max(right, j);
					bottom = Math.max(bottom, i);
				}
			}
		}
		return new Rect(left, top, right, bottom);
	}
	
	/**
	 * Returns false as soon as the visible samples reach percent of the sampled total, and true
	 * otherwise. With width 5 and height 4, total is 3 * 2 = 6. For percent 50, the third visible
	 * sample gives 300 / 6 = 50 and returns false. With percent 0, the first visible sample
	 * returns false. An empty bitmap leaves total at 0, but the loops never run, so no division
	 * happens.
	 */
	public boolean isBitmapTransparent(Bitmap b, int percent) {
		int width = b.getWidth();
		int height = b.getHeight();
		int[] pixels = new int[width*height];
		b.getPixels(pixels, 0, width, 0, 0, width, height);
		// Only every second row and column is sampled. The count is compared against the number
		// of sampled pixels, using integer percent.
		int count = 0, total = ((width+1)/2)*((height+1)/2);
		for (int i = 0; i < height; i+=2) {
			for (int j = 0; j < width; j+=2) {
				if (Color.alpha(pixels[i*width+j]) > 0) {
					count++; 
					if (count*100/total >= percent) {
						Log.d("percentTmp", "TRUE");
						return false;
					}
				}
			}
		}
		Log.d("percentTmp", "FALSE");
		return true;
	}
}
