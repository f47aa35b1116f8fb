package com.gardaria.gis;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 表示GIS世界中的一个点。
 * 
 * <p>可以使用优化的{@link Int}类执行快捷操作。代替int值表示点。
 * 
 * <p>LxGisPoint示例代码：
 * <PRE>
 *
 * LxGisPoint point = new Double(aValue1, aValue2);
 * view.setCenter(point);
 * view.zoom(1.2f);
 *
 * </PRE>
 */
public abstract class LxGisPoint implements LxGisComponent, LxGisReprojectable {

	/**
	 * Every writeObject writes this byte first. Every readObject reads it and discards it without
	 * checking its value.
	 */
	static final byte _version = 0x01;
	/**
	 * The ID and status are neither serialized nor copied by the subclass clone methods, so both
	 * are null after either.
	 */
	Object _id = null;
	Object _status = null;

	
	/**
	 * 不支持这个组件的克隆。
	 */
	public Object clone() throws CloneNotSupportedException {
		// Each point subclass overrides this with a coordinate-only copy.
		throw new CloneNotSupportedException();
	}

    
	/**
	 * 获取组件的ID。
	 *
	 * @return 组件的ID
	 */
	public Object getID() {
		return _id;
	}


	/**
	 * 设置组件的ID。
	 *
	 * @param id 组件的ID
	 */
	public void setID(Object id) {
		_id = id;
	}


	/**
	 * 获取组件的状态。
	 *
	 * @return 组件的状态
	 */
	public Object getStatus() {
		return _status;
	}


	/**
	 * 设置组件的状态。
	 *
	 * @param status 组件的状态
	 */
	public void setStatus(Object status) {
		_status = status;
	}


	/**
	 * 确定到指定点的距离的平方。
	 *
	 * @param point GIS世界点
	 */
	public double getDistance(LxGisWorldPoint point) {
		// Returns the squared distance with no square root, so (0,0) to (3,4) gives 25, not 5.
		// This is enough for comparing distances; take the square root for a real length.
		return Point2D.distanceSq(getX(), getY(), point.getX(), point.getY());
	}




	/**
	 * 返回包含组件的LxGisWorldBounds
	 * 
	 * @return 包含的LxGisWorldBounds
	 */
	public abstract LxGisWorldBounds getBounds();


	/**
	 * 绘制组件。
	 *
	 * @param view 要绘制组件的视图。
	 */
	public void draw(LxGisView view) {
		// get screen point
		LxGisTransformation trafo = view.getTransformation();
		trafo.setWorldPoint(getX(), getY());
		int x = trafo.getScreenX();
		int y = trafo.getScreenY();

		// draw point
		Graphics gr = view.getGisGraphics();
		Color oldColor = null;
		Object status = getStatus();
		// The status colours the point only when it is a Color. The previous colour is restored so
		// later drawing on the shared Graphics is not affected.
		if (status instanceof Color) {
			oldColor = gr.getColor();
			gr.setColor((Color)status);
		}
		// A 5x5 square from x-2 covers x-2..x+2, centred on the screen point.
		gr.fillRect(x-2, y-2, 5, 5);
		if (oldColor != null) {
			gr.setColor(oldColor);
		}
	}


	/**
	 * 代表世界点x坐标
	 */
	public abstract double getX();


	/**
	 * 代表世界点y坐标
	 */
	public abstract double getY();

	/**
	 * GIS对象写入到{@link ObjectOutputStream}
	 * @param out 要写入的流
	 */
	public abstract void writeObject(ObjectOutputStream out) throws IOException;


	/**
	 * 从{@link ObjectInputStream}读GIS对象
	 * @param in 要读入的流
	 */
	public abstract void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException;


	/**
	 * 重新投影组件
	 * @param oldProjection 当前投影
	 * @param newProjection 新投影
	 */
	public abstract void reProject(LxGisProjection oldProjection, LxGisProjection newProjection);


	
	/**
	 * 表示使用double值的Gis世界中的一个点。
	 * 
	 */
	public static class Double extends LxGisPoint implements LxGisWorldBounds {

		double _x;
		double _y;


		/**
		 * 构造LxGisPoint.Double。
		 */
		public Double() {
		}


		/**
		 * 通过指定坐标构造LxGisPoint.Double构造函数。
		 *
		 * @param x x坐标。
		 * @param y y坐标。
		 */
		public Double(double x, double y) {
			_x = x;
			_y = y;
		}


		/**
		 * 克隆点，复制所有点数据。
		 */
		public Object clone() throws CloneNotSupportedException {
			// Only the coordinates are copied. The clone starts with a null ID and status.
			return new LxGisPoint.Double(_x, _y);
		}
		

		/**
		 * 返回包含组件的LxGisWorldBounds。
		 *
		 * @return 自身。
		 */
		public LxGisWorldBounds getBounds() {
			// A point is its own bounds, with zero width and height.
			return this;
		}


		/**
		 * 获取world points的x坐标。
		 *
		 * @return 世界point的x坐标。
		 */
		public double getX() {
			return _x;
		}


		/**
		 * 获取world points的y坐标。
		 *
		 * @return 世界point的y坐标。
		 */
		public double getY() {
			return _y;
		}


		/**
		 * 总是返回0，因为有一个点没有扩展。
		 */
		public double getWidth() {
			return 0.0;
		}


		/**
		 * 总是返回0，因为有一个点没有扩展。
		 */
		public double getHeight() {
			return 0.0;
		}


		/**
		 * 注册此类到{@link LxGisSerializer}。
		 */
		public static void registerClass() {
			// The three point types register under the separate tags "DPT", "FPT" and "IPT".
			LxGisSerializer.registerClass("DPT",
			                              LxGisPoint.Double.class);
		}


		/**
		 * Loads this points state from a {@link ObjectInputStream}.
		 *
		 * @param in The stream to read from.
		 */
		public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
			// skip the version byte
			in.readByte();
			// Reads must follow writeObject's order: version byte, x, y. A Double record is 1 + 8
			// + 8 = 17 bytes.
			_x = in.readDouble();
			_y = in.readDouble();
		}


		/**
		 * Writes this points state to a {@link ObjectOutputStream}.
		 *
		 * @param out The stream to write to.
		 */
		public void writeObject(ObjectOutputStream out) throws IOException {
			// Only the version, x and y are written. The ID and status are not part of the stream.
			out.writeByte(_version);
			out.writeDouble(_x);
			out.writeDouble(_y);
		}


		/**
		 * ReProjects this point from oldProjection to  newProjection.
		 * 
		 * @param oldProjection The old projection this point is projected by
		 * @param newProjection The new projection this point should be projected to
		 */
		public void reProject(LxGisProjection oldProjection, LxGisProjection newProjection) {
			java.awt.geom.Point2D.Double worldPoint = new java.awt.geom.Point2D.Double();
			// One Point2D.Double holds the inverse result and then receives the forward result.
			// Its coordinates are read into arguments before project writes to it.
			oldProjection.inverseProject(getX(), getY(), worldPoint);
			newProjection.project(worldPoint.getX(), worldPoint.getY(), worldPoint);
			_x = worldPoint.getX();
			_y = worldPoint.getY();
		}


	}



	/**
	 * 表示与浮点值的GIS世界中的点。
	 */
	public static class Float extends LxGisPoint implements LxGisWorldBounds {

		float _x;
		float _y;


		/**
		 * 构造LxGisPoint.Float。
		 */
		public Float() {
		}


		/**
		 * 通过指定坐标构造LxGisPoint.Float构造函数。
		 *
		 * @param x x座标。
		 * @param y y座标。
		 */
		public Float(float x, float y) {
			_x = x;
			_y = y;
		}



		/**
		 * 克隆点，复制所有点数据。
		 */
		public Object clone() throws CloneNotSupportedException {
			return new LxGisPoint.Float(_x, _y);
		}
		

		/**
		 * 返回包含组件的LxGisWorldBounds。
		 *
		 * @return 自身。
		 */
		public LxGisWorldBounds getBounds() {
			return this;
		}


		/**
		 * 获得x坐标的worldpoint。
		 *
		 * @return 世界point的x坐标。
		 */
		public double getX() {
			return (double)_x;
		}


		/**
		 * 获得y坐标的worldpoint。
		 *
		 * @return 世界point的y坐标。
		 */
		public double getY() {
			return (double)_y;
		}


		/**
		 * 总是返回0，因为有一个点没有扩展。
		 */
		public double getWidth() {
			return 0.0;
		}


		/**
		 * 总是返回0，因为有一个点没有扩展。
		 */
		public double getHeight() {
			return 0.0;
		}

		
		/**
		 * 注册此类到{@link LxGisSerializer}。
		 */
		public static void registerClass() {
			LxGisSerializer.registerClass("FPT",
			                              LxGisPoint.Float.class);
		}


		/**
		 * Loads this points state from a {@link ObjectInputStream}.
		 *
		 * @param in The stream to read from.
		 */
		public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
			// skip the version byte
			in.readByte();
			// Same order as writeObject. A Float record is 1 + 4 + 4 = 9 bytes.
			_x = in.readFloat();
			_y = in.readFloat();
		}


		/**
		 * Writes this Points state to a {@link ObjectOutputStream}.
		 *
		 * @param out The stream to write to.
		 */
		public void writeObject(ObjectOutputStream out) throws IOException {
			out.writeByte(_version);
			out.writeFloat(_x);
			out.writeFloat(_y);
		}


		/**
		 * ReProjects this Point from oldProjection to newProjection.
		 * 
		 * @param oldProjection The old projection this point is projected by
		 * @param newProjection The new projection this point should be projected to
		 */
		public void reProject(LxGisProjection oldProjection, LxGisProjection newProjection) {
			java.awt.geom.Point2D.Double worldPoint = new java.awt.geom.Point2D.Double();
			oldProjection.inverseProject(getX(), getY(), worldPoint);
			newProjection.project(worldPoint.getX(), worldPoint.getY(), worldPoint);
			// Narrowing to float keeps only about 7 significant digits, so large projected
			// coordinates lose precision here.
			_x = (float)worldPoint.getX();
			_y = (float)worldPoint.getY();
		}


	}




	/**
	 * 代表与整数值的GIS世界中的一个点。
	 * 
	 * <p>一个过程点的例子：
	 * <pre>
	 *   Int ap = new Int(lon, lat);
	 *   int x = ap.getIntX();
	 *   int y = ap.getIntY();
	 * </pre>
	 * 坐标为ap使用整数值存储在内部。
	 */
	public static class Int extends LxGisPoint implements LxGisWorldBounds,
	                                                      LxGisIntegerWorldBounds {

		int _x;
		int _y;


		/**
		 * 构造LxGisPoint.Int。
		 */
		public Int() {
		}


		/**
		 * 通过指定的坐标构造LxGisPoint.Int构造函数。
		 *
		 * @param x x坐标。
		 * @param y y坐标。
		 */
		public Int(int x, int y) {
			_x = x;
			_y = y;
		}



		/**
		 * 克隆点，复制所有点数据。
		 */
		public Object clone() throws CloneNotSupportedException {
			return new LxGisPoint.Int(_x, _y);
		}
		

		/**
		 * 获得x坐标的worldpoint。
		 *
		 * @return 世界point的x坐标。
		 */
		public int getIntX() {
			return _x;
		}


		/**
		 * 获得y坐标的worldpoint。
		 *
		 * @return 世界point的y坐标。
		 */
		public int getIntY() {
			return _y;
		}


		/**
		 * 总是返回0，因为有一个点没有扩展。
		 */
		public int getIntWidth() {
			return 0;
		}


		/**
		 * 总是返回0，因为有一个点没有扩展。
		 */
		public int getIntHeight() {
			return 0;
		}


		/**
		 * 返回包含组件的LxGisWorldBounds。
		 *
		 * @return 自身。
		 */
		public LxGisWorldBounds getBounds() {
			return this;
		}


		/**
		 * 获得x坐标的worldpoint。
		 *
		 * @return 世界point的x坐标。
		 */
		public double getX() {
			return (double)_x;
		}


		/**
		 * 获得y坐标的worldpoint。
		 *
		 * @return 世界point的y坐标。
		 */
		public double getY() {
			return (double)_y;
		}


		/**
		 * 总是返回0，因为有一个点没有扩展。
		 */
		public double getWidth() {
			// The float literal widens to exactly 0.0.
			return 0.0f;
		}


		/**
		 * 总是返回0，因为有一个点没有扩展。
		 */
		public double getHeight() {
			return 0.0f;
		}


        
		/**
		 * 绘制点。
		 */
		public void draw(LxGisView view) {
			// get screen position
			LxGisTransformation trafo = view.getTransformation();
			// The integer coordinates are passed as they are, without first widening them to
			// double.
			trafo.setIntWorldPoint(_x, _y);
			int x = trafo.getScreenX();
			int y = trafo.getScreenY();

			// draw point
			Graphics gr = view.getGisGraphics();
			Color oldColor = null;
			Object status = getStatus();
			if (status instanceof Color) {
				oldColor = gr.getColor();
				gr.setColor((Color)status);
			}
			// A 4x4 square from x-2 covers x-2..x+1.
			gr.fillRect(x-2, y-2, 4, 4);
			if (oldColor != null) {
				gr.setColor(oldColor);
			}
		}


		/**
		 * 注册此类到{@link LxGisSerializer}。
		 */
		public static void registerClass() {
			LxGisSerializer.registerClass("IPT",
			                              LxGisPoint.Int.class);
		}


		/**
		 * Loads this Points state from a {@link ObjectInputStream}.
		 *
		 * @param in The stream to read from.
		 */
		public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
			// skip the version byte
			in.readByte();
			// Same order as writeObject. An Int record is 1 + 4 + 4 = 9 bytes, the same size as a
			// Float record, so the registered tag decides how it is read.
			_x = in.readInt();
			_y = in.readInt();
		}


		/**
		 * Writes this points state to a {@link ObjectOutputStream}.
		 *
		 * @param out The stream to write to.
		 */
		public void writeObject(ObjectOutputStream out) throws IOException {
			out.writeByte(_version);
			out.writeInt(_x);
			out.writeInt(_y);
		}


		/**
		 * ReProjects this Point from oldProjection to newProjection.
		 * 
		 * @param oldProjection The old projection this point is projected by
		 * @param newProjection The new projection this point should be projected to
		 */
		public void reProject(LxGisProjection oldProjection, LxGisProjection newProjection) {
			java.awt.geom.Point2D.Double worldPoint = new java.awt.geom.Point2D.Double();
			oldProjection.inverseProject(getX(), getY(), worldPoint);
			newProjection.project(worldPoint.getX(), worldPoint.getY(), worldPoint);
			// The (int) cast truncates toward zero, so 2.7 becomes 2 and -2.7 becomes -2. Each
			// reprojection can move the point by up to one unit.
			_x = (int)worldPoint.getX();
			_y = (int)worldPoint.getY();
		}


	}
}
