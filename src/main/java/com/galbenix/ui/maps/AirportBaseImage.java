/*
 * Composites a stack of encoded image layers into one ARGB_4444 bitmap on a white background,
 * draws retailer pins and a user location marker, then cuts the result into 400-pixel PNG tiles
 * written to a directory. Callers add layers with addLayer, may set the user location, previous
 * location and accuracy, then call one createCombinedImages overload. The first layer's bounds fix
 * width, height and the tile grid, and the layers are cleared once a run completes. When
 * isUserLocation is set, only tiles marked in a boolean grid around the current and previous user
 * positions are written. Marker drawing updates centerX and centerY, which getCenter reports.
 */
package com.galbenix.ui.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.galbenix.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class AirportBaseImage {

	/**
	 * Bounds in GPS space with x first; top is numerically below bottom, so RectF.contains accepts
	 * inside points, and positions outside skip the user marker.
	 */
	public static final RectF rectSpace = new RectF(-113.63064f, 53.519245f,
			-113.614975f, 53.525738f);

	private boolean isInterrupt = false;
	/**
	 * Tile edge in pixels; counts round up, so a width of 1000 gives 3 columns, the last 200 wide.
	 */
	private final int sizeCell = 400;
	private File directory;
	private List<byte[]> layers;
	/**
	 * Holds only the layer currently being drawn; it is recycled and nulled right after use.
	 */
	private static Bitmap layerBitmap;
	private int width;
	private int height;
	private int countColumn;
	private int countRow;
	private Context context;

	/**
	 * Indexed [row][column] like the tile file names; true marks a tile to write when
	 * isUserLocation is set.
	 */
	private boolean[][] locationMap = null;
	private boolean isUserLocation = false;

	private PointD userLocation = null;
	private PointD userLocationPrevious;
	private int locationAccuracy;
	/**
	 * Set to the image middle, then overwritten by createRetailerMarker when it runs later;
	 * getCenter adds 50 to them.
	 */
	private int centerX;
	private int centerY;

	public AirportBaseImage(File directory, Context context,
			boolean isUserLocation) {

		layers = new ArrayList<byte[]>();
		this.directory = directory;
		isInterrupt = false;
		this.context = context;
		userLocation = null;
		this.isUserLocation = isUserLocation;

	}

	public void addLayer(byte[] layer) {
		layers.add(layer);
	}

	/**
	 * Must run after countRow and countColumn are computed, since it sizes the grid from them and
	 * drops any earlier marks.
	 */
	private void createLocationMap() {
		locationMap = new boolean[countRow][countColumn];
		for (int i = 0; i < countRow; i++) {
			for (int j = 0; j < countColumn; j++) {
				locationMap[i][j] = false;
			}
		}
	}

	/**
	 * Converts a pixel position to a tile by integer division and marks it plus its eight
	 * neighbours clipped to the grid; x 850, y 420 gives row 1, column 2 and marks rows 0 to 2,
	 * columns 1 to 3. Casting truncates toward zero, so values between -400 and 0 land in index 0,
	 * while indexes past the grid throw, are printed, and mark nothing.
	 */
	private void updateLocationMap(double x, double y) {
		int i = (int) (y / sizeCell);
		int j;
		try {
			j = (int) (x / sizeCell);
			locationMap[i][j] = true;

			int strtRow = i;
			int endRow = i;
			int strtCol = j;
			int endCol = j;

			if (i > 0) {
				strtRow = i - 1;
			}
			if (i < getRow() - 1) {
				endRow = i + 1;
			}
			if (j > 0) {
				strtCol = j - 1;
			}
			if (j < getColumn() - 1) {
				endCol = j + 1;
			}

			for (int k = strtRow; k <= endRow; k++) {
				for (int l = strtCol; l <= endCol; l++) {
					locationMap[k][l] = true;
				}
			}
		} catch (Exception e) {			
			e.printStackTrace();
		}

	}

	/**
	 * An index outside the grid prints the exception and reports false.
	 */
	private boolean cellContainsLocation(int i, int j) {
		boolean flag = false;
		try {
			flag = locationMap[i][j];
		} catch (Exception e) {			
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * Decodes only the first layer's bounds, without pixels, to size the canvas and tile grid. A
	 * non-positive size or a failed allocation skips drawing and writing.
	 */
	public void createCombinedImages(List<PointD> retailerLocations)
			throws FileNotFoundException {

		byte[] layer = layers.get(0);
		BitmapFactory.Options optionSmallImage = new BitmapFactory.Options();
		optionSmallImage.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(layer, 0, layer.length, optionSmallImage);

		width = optionSmallImage.outWidth;
		height = optionSmallImage.outHeight;
		countColumn = width / sizeCell;
		countRow = height / sizeCell;

		countColumn = width % sizeCell == 0 ? countColumn : countColumn + 1;
		countRow = height % sizeCell == 0 ? countRow : countRow + 1;

		createLocationMap();

		if ((!isInterrupt) && (width > 0) && (height > 0)) {
			Bitmap resultBitmap = null;
			try {
				// On allocation failure the error is logged and resultBitmap stays null, so no
				// tiles are produced.
				resultBitmap = Bitmap
						.createBitmap(width, height, Bitmap.Config.ARGB_4444);
			} catch (OutOfMemoryError er) {
				Log.d("createCombinedImages",
						"OutOfMemoryError: " + er.getMessage());
				System.gc();
			}

			if (resultBitmap != null) {
				Canvas combinedCanvas = new Canvas(resultBitmap);
				// An opaque white fill makes transparent areas of every layer come out white in
				// the tiles.
				combinedCanvas.drawARGB(255, 255, 255, 255);

				BitmapFactory.Options optionBigImage = new BitmapFactory.Options();
				// On older Android releases these hint that decoded pixel memory may be reclaimed
				// and the input array shared.
				optionBigImage.inPurgeable = true;
				optionBigImage.inInputShareable = true;

				if (!isInterrupt) {

					// Layers are drawn at the origin in list order, so later ones cover earlier
					// ones; a layer that fails to decode is skipped.
					for (int i = 0; i < layers.size(); i++) {
						byte[] layer1 = layers.get(i);
						try {
							layerBitmap = BitmapFactory.decodeByteArray(layer1,
									0, layer1.length, optionBigImage);
						} catch (OutOfMemoryError er) {
							Log.d("createCombinedImages", "OutOfMemoryError: "
									+ er.getMessage());
							layerBitmap = null;
							System.gc();
						}
						if (layerBitmap != null) {
							combinedCanvas.drawBitmap(layerBitmap, 0, 0, null);
							// Recycling before the next decode frees the pixel memory one layer at
							// a time.
							layerBitmap.recycle();
							layerBitmap = null;
						}
						if (isInterrupt)
							break;
					}

					for (int j = 0; j < retailerLocations.size(); j++) {
						double retailerX = retailerLocations.get(j).x;
						double retailerY = retailerLocations.get(j).y;

						// -1 in either coordinate means no position. Otherwise the values are
						// percentages of the image size. For example, width 2000 and retailerX 25 give X
						// = 450.
						if ((retailerX != -1.0) && (retailerY != -1.0)) {
							double X = ((width * retailerX / 100) - 50);
							double Y = ((height * retailerY / 100) - 50);
							// Paint marker
							createRetailerMarker(combinedCanvas, X, Y);
						}

					}

					// Assigned after the retailer loop, so it replaces the positions
					// createRetailerMarker stored, and getCenter then returns the image middle
					// plus 50.
					centerX = width / 2;
					centerY = height / 2;

					// Paint user location marker
					if ((userLocation != null)
							&& (rectSpace.contains((float) userLocation.x,
									(float) userLocation.y))) {

						Log.d("Coordinate", "Original coordinate : "
								+ userLocation.x + ", " + userLocation.y);

						// The translated point is in map coordinates; createLocationMarker applies
						// the 1.5 scale and the 200 offset itself.
						CoordinateTranslator ct = CoordinateTranslator
								.getInstance();
						PointD resultPoint = ct.GpsToMap(userLocation);
						createLocationMarker(combinedCanvas, resultPoint.x,
								resultPoint.y);

					}

					if (!isInterrupt) {
						divToCell(optionSmallImage.outWidth,
								optionSmallImage.outHeight, resultBitmap);
					}
				}
				// The combined bitmap is not kept; only the written tiles remain.
				resultBitmap.recycle();

			}
		}

		// A later call needs fresh addLayer calls, because layers.get(0) on an empty list throws.
		layers.clear();
	}

	/**
	 * Same pipeline with one pin whose position is given as percentages cx and cy; -1 in either
	 * skips the pin.
	 */
	public void createCombinedImages(double cx, double cy)
			throws FileNotFoundException {

		byte[] layer = layers.get(0);
		BitmapFactory.Options optionSmallImage = new BitmapFactory.Options();
		optionSmallImage.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(layer, 0, layer.length, optionSmallImage);

		width = optionSmallImage.outWidth;
		height = optionSmallImage.outHeight;

		countColumn = width / sizeCell;
		countRow = height / sizeCell;

		countColumn = width % sizeCell == 0 ? countColumn : countColumn + 1;
		countRow = height % sizeCell == 0 ? countRow : countRow + 1;

		createLocationMap();

		if ((!isInterrupt) && (width > 0) && (height > 0)) {
			Bitmap resultBitmap = null;
			try {
				resultBitmap = Bitmap
						.createBitmap(width, height, Bitmap.Config.ARGB_4444);
			} catch (OutOfMemoryError er) {
				Log.d("createCombinedImages",
						"OutOfMemoryError: " + er.getMessage());
				System.gc();
			}

			if (resultBitmap != null) {
				Canvas combinedCanvas = new Canvas(resultBitmap);
				combinedCanvas.drawARGB(255, 255, 255, 255);

				BitmapFactory.Options optionBigImage = new BitmapFactory.Options();
				optionBigImage.inPurgeable = true;
				optionBigImage.inInputShareable = true;

				if (!isInterrupt) {

					for (int i = 0; i < layers.size(); i++) {
						byte[] layer1 = layers.get(i);
						try {
							layerBitmap = BitmapFactory.decodeByteArray(layer1,
									0, layer1.length, optionBigImage);
						} catch (OutOfMemoryError er) {
							Log.d("createCombinedImages", "OutOfMemoryError: "
									+ er.getMessage());
							layerBitmap = null;
							System.gc();
						}
						if (layerBitmap != null) {
							combinedCanvas.drawBitmap(layerBitmap, 0, 0, null);
							layerBitmap.recycle();
							layerBitmap = null;
						}
						if (isInterrupt)
							break;
					}

					// Set before the pin is drawn, so a valid pin replaces these values, unlike
					// the list overload.
					centerX = width / 2;
					centerY = height / 2;

					if ((cx != -1.0) && (cy != -1.0)) {
						double X = ((width * cx / 100) - 50);
						double Y = ((height * cy / 100) - 50);

						// Paint marker
						createRetailerMarker(combinedCanvas, X, Y);

					}

					// Paint user location marker
					if ((userLocation != null)
							&& (rectSpace.contains((float) userLocation.x,
									(float) userLocation.y))) {

						Log.d("Coordinate", "Original coordinate : "
								+ userLocation.x + ", " + userLocation.y);

						CoordinateTranslator ct = CoordinateTranslator
								.getInstance();
						PointD resultPoint = ct.GpsToMap(userLocation);
						createLocationMarker(combinedCanvas, resultPoint.x,
								resultPoint.y);

					}

					if (!isInterrupt) {
						divToCell(optionSmallImage.outWidth,
								optionSmallImage.outHeight, resultBitmap);
					}
				}
				resultBitmap.recycle();
			}
		}
		layers.clear();
	}

	/**
	 * Measures the point from the right edge and bottom, rotates it 2.6 degrees, and adds the
	 * change in the vertical coordinate to y. With width 1000 and height 800, x 0 and y 800 give a
	 * rotated vertical of about -45.4, so the result is about 845.4; the bottom-right corner
	 * returns y unchanged.
	 */
	public double shiftY(double x, double y) {

		Log.d("Coordinate", "Original coordinate: " + x + ", " + y);
		double oppositeX = -(width - x);
		double oppositeY = height - y;
		Log.d("Coordinate", "Coordinat for Y top: " + oppositeX + ", "
				+ oppositeY);

		double alpha = Math.toRadians(2.6);

		double rotatedOppositeX = (Math.cos(alpha) * oppositeX)
				- (Math.sin(alpha) * oppositeY);
		double rotatedOppositeY = (Math.sin(alpha) * oppositeX)
				+ (Math.cos(alpha) * oppositeY);
		Log.d("Coordinate", "Rotated Coordinat for Y top: " + rotatedOppositeX
				+ ", " + rotatedOppositeY);

		double needShift = oppositeY - rotatedOppositeY;

		return y + needShift;

	}

	public void setUserLocation(PointD userLocation) {
		this.userLocation = userLocation;
	}

	public void setUserLocationPrevious(PointD location) {
		userLocationPrevious = location;
	}

	public void setUserLocationAccuracy(int locationAccuracy) {
		this.locationAccuracy = locationAccuracy;
	}

	public Point getUserLocationCenter() {
		Point center = new Point();

		if ((userLocation != null)
				&& (rectSpace.contains((float) userLocation.x,
						(float) userLocation.y))) {

			// Calculate map coordinates from GPS offsets
			double distFromBottomY = Math.abs(rectSpace.bottom - userLocation.y);
			double distFromLeftX = Math.abs(rectSpace.left - userLocation.x);

			distFromLeftX = ((100 * distFromLeftX) / rectSpace.width());
			distFromBottomY = ((100 * distFromBottomY) / rectSpace.height());

			distFromLeftX = (width * distFromLeftX) / 100;
			distFromBottomY = (height * distFromBottomY) / 100;

			center.x = (int) distFromLeftX + 50;
			center.y = (int) shiftY(distFromLeftX, distFromBottomY) + 50;

			// The final center uses the same scale and offset as createLocationMarker, so it
			// matches the drawn marker; map point (300, 500) gives (450, 450).
			CoordinateTranslator ct = CoordinateTranslator
					.getInstance();
			PointD resultPoint = ct.GpsToMap(userLocation);

			center.x = (int) (resultPoint.x * 1.5);
			center.y = (int) ((resultPoint.y - 200) * 1.5);			

		} else {

			center = getCenter();

		}

		return center;

	}

	/**
	 * Maps lx and ly by x times 1.5 and (y minus 200) times 1.5. Accuracy below 25, 50 or 100
	 * gives a radius of 25, 50 or 100; anything else gives 200, and an unset accuracy of 0 gives
	 * 25.
	 */
	public void createLocationMarker(Canvas canvas, double lx, double ly) {

		Log.d("Coordinate", "Paint user marker coordinat: " + lx + ", " + ly);
		int x = (int) (lx * 1.5);
		int y = (int) ((ly - 200) * 1.5);

		int marksize = 200;

		if (locationAccuracy < 25) {
			marksize = 25;
		} else if (locationAccuracy < 50) {
			marksize = 50;
		} else if (locationAccuracy < 100) {
			marksize = 100;
		}

		Paint mPaint = new Paint();
		mPaint.setARGB(85, 0, 0, 255);
		canvas.drawCircle(x, y, marksize, mPaint);

		Drawable markerDrawable = context.getResources().getDrawable(
				R.drawable.valet_icon);
		Bitmap bmp = ((BitmapDrawable) markerDrawable).getBitmap();
		canvas.drawBitmap(bmp, (float) (x - (bmp.getWidth() / 2.0)),
				(float) (y - (bmp.getHeight() / 2.0)), null);

		// Marks tiles around both the new and previous positions, so tiles under the old marker
		// are rewritten as well.
		updateLocationMap(x, y);

		// Update cell for previous location
		if ((userLocationPrevious != null)
				&& (rectSpace.contains((float) userLocationPrevious.x,
						(float) userLocationPrevious.y))) {

			CoordinateTranslator ct = CoordinateTranslator
					.getInstance();
			PointD resultPoint = ct.GpsToMap(userLocationPrevious);

			x = (int) (resultPoint.x * 1.5);
			y = (int) ((resultPoint.y - 200) * 1.5);

			updateLocationMap(x, y);
		}

	}

	/**
	 * The pin's top-left corner is drawn at X, Y unscaled, while the stored center uses the marker
	 * transform; X 450, Y 350 stores 675, 225.
	 */
	private void createRetailerMarker(Canvas canvas, double X, double Y) {

		// Calculate coordinates for correct paint
		centerX = (int) (X * 1.5);
		centerY = (int) ((Y - 200) * 1.5);

		Drawable pinDrawable = context.getResources().getDrawable(R.drawable.map_pin);

		Bitmap bitmap = ((BitmapDrawable) pinDrawable).getBitmap();
		canvas.drawBitmap(bitmap, (float) X, (float) Y, null);

	}

	/**
	 * Adds back the 50 subtracted when pin positions are computed.
	 */
	public Point getCenter() {

		Point point = new Point();
		point.x = centerX + 50;
		point.y = centerY + 50;
		return point;
	}

	/**
	 * Walks tiles row by row, with k as the row and l as the column to match locationMap. Edge
	 * tiles shrink, so a width of 1000 yields widths 400, 400 and 200. Each file is named
	 * all_layer{row}_{col}.png, and a tile that fails is logged and skipped while the loop
	 * continues.
	 */
	private void divToCell(int imgWidth, int imgHeight, Bitmap resultBitmap) {

		if (!isInterrupt) {

			int k = 0;

			for (int y0 = 0; y0 < imgHeight; y0 += sizeCell) {
				int l = 0;

				int heightCell = (y0 + sizeCell > imgHeight) ? imgHeight - y0
						: sizeCell;

				for (int x0 = 0; x0 < imgWidth; x0 += sizeCell) {
					int widthCell = (x0 + sizeCell > imgWidth) ? imgWidth - x0
							: sizeCell;

					// Without user-location mode, every tile is written.
					if ((!isUserLocation) || (cellContainsLocation(k, l))) {

						try {
							OutputStream iout = getOutputStream("all_layer"
									+ k + "_" + l + ".png");
							try {
								Bitmap bitmap = Bitmap.createBitmap(resultBitmap,
										x0, y0, widthCell, heightCell);

								bitmap.compress(Bitmap.CompressFormat.PNG, 100, iout);
								bitmap.recycle();
							} finally {
								// Closing happens even when cropping or compressing fails.
								iout.close();
							}

						} catch (IOException e) {							
							e.printStackTrace();
						} catch (OutOfMemoryError er) {
							Log.d("divToCell",
									"OutOfMemoryError: " + er.getMessage());
							System.gc();
						}

					}
					l++;
				}
				k++;
			}

			System.gc();
		}

	}

	/**
	 * Opening a FileOutputStream truncates any existing tile of that name.
	 */
	private OutputStream getOutputStream(String fileName)
			throws FileNotFoundException {

		File outputFile = new File(directory, fileName);
		return new FileOutputStream(outputFile);

	}

	/**
	 * Reflects the last createCombinedImages call and is 0 before any call.
	 */
	public int getColumn() {
		return countColumn;
	}

	public int getRow() {
		return countRow;
	}

}
