/*
 * Holds the settings for drawing one map view as public mutable fields that callers read and write
 * directly: extent, scale, output size, projection, layers and rendering switches. The copy
 * constructor rebuilds each non-null nested object through that type's own copy constructor, and
 * toStringSimple uses it to print the object without its layers. standardize fills blank fields
 * from a reference parameter. rectify then reconciles center, scale and viewBounds against that
 * reference's scale and extent, and clamps scale to maxScale and minScale. equals and hashCode
 * cover all fields, while toMapStatusHashCode hashes only the drawing-related subset.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 
 * <p>
 * Title: MapParameter
 * </p>
 * 
 * <p>
 * Description: MapParameter类
 * </p>
 *
 */
public class MapParameter implements Serializable {

    private static final long serialVersionUID = 8603980644085238039L;

    /**
     * Shared message lookup that supplies the text of the IllegalArgumentExceptions thrown by the
     * copy constructor and rectify.
     */
    private static final ResourceManager resource = ResourceManager
            .getCommontypesResource();

    public UserInfo userToken;

    public PrjCoordSys prjCoordSys;

    /**
     * rectify overwrites this point's x and y in place and builds viewBounds around it.
     */
    public Point2D center;

    public Rectangle2D viewBounds;

    public Rectangle2D bounds;

    /**
     * The default constructor sets this to 256 by 256. rectify divides by its width and height, so
     * its ratio to the reference viewer scales the visible extent.
     */
    public Rectangle viewer;

    public boolean returnImage;

    public boolean cacheEnabled;

    /**
     * Defaults to BYCENTERANDMAPSCALE, but rectify reads only its sType argument, never this
     * field.
     */
    public RectifyType rectifyType;

    public double angle;

    // ----------渲染效果
    public boolean antialias;

    public Style backgroundStyle;

    public String description;

    public boolean dynamicProjection;

    public boolean markerAngleFixed;

    public double maxVisibleTextSize;

    public int maxVisibleVertex;

    public double minVisibleTextSize;

    public boolean overlapDisplayed;

    public OverlapDisplayedOptions overlapDisplayedOptions;

    public MapColorMode colorMode;

    public boolean paintBackground;

    public boolean textAngleFixed;

    public boolean textOrientationFixed;

    public Unit coordUnit;

    public Unit distanceUnit;

    /**
     * Order matters: compareLayerQueryable and compareLayerVisible pair layers by index, and
     * equals compares the lists element by element.
     */
    public List<Layer> layers;

    public TrackingLayer trackingLayer;

    public String name;

    public String customParams;

    /**
     * A value of zero or below counts as unset. standardize replaces it, rectify rejects it in
     * center-and-scale mode, and rectify derives it in view-bounds mode.
     */
    public double scale;

    public double maxScale;

    public double minScale;

    public Geometry clipRegion;

    public Rectangle2D customEntireBounds;

    public String tileversion;

    public ReturnType returnType;

    /**
     * The copy constructor shares this array rather than cloning it, while equals and hashCode
     * compare its elements.
     */
    public double[] visibleScales;

    public boolean visibleScalesEnabled;
    
    /**
     * 是否自动进行符号避让。
     */
    public boolean autoAvoidEffectEnabled = false;

    public boolean clipRegionEnabled;

    public boolean customEntireBoundsEnabled;

    /**
     * 
     * <p>
     * Title: MapParameter
     * </p>
     * 
     * <p>
     * Description: MapParameter类
     * </p>
     *
     */
    public MapParameter() {
        // Unlike the copy constructor, this one gives center, viewBounds, bounds, viewer,
        // trackingLayer, userToken and layers a starting object, so rectify and standardize have
        // something to work on. colorMode, the units, backgroundStyle, clipRegion and
        // overlapDisplayedOptions stay null.
        center = new Point2D();
        viewBounds = new Rectangle2D();
        bounds = new Rectangle2D();
        viewer = new Rectangle(0, 0, 256, 256);
        returnImage = true;
        cacheEnabled = true;
        prjCoordSys = null;
        customParams = "";
        scale = 0.0;
        maxScale = 0.0;
        minScale = 0.0;
        name = "";
        trackingLayer = new TrackingLayer();
        userToken = new UserInfo();
        layers = new ArrayList<Layer>();
        rectifyType = RectifyType.BYCENTERANDMAPSCALE;
        returnType = ReturnType.URL;
    }

    /**
     * <p>
     * Title: MapParameter
     * </p>
     * 
     * <p>
     * Description: MapParameter类
     * </p>
     * 
     * @param name
     *            地图名称
     */
    public MapParameter(String name) {
        // Runs the default constructor first, so every default is in place before the name is set.
        this();
        this.name = name;
    }

    /**
     * <p>
     * Title: MapParameter
     * </p>
     * 
     * <p>
     * Description: MapParameter类
     * </p>
     * 
     * @param mapParameter
     *            MapParameter 定参类
     */
    public MapParameter(MapParameter mapParameter) {

        // This constructor does not call the default one. Any nested field that is null in the
        // source therefore stays null here instead of getting a default object.
        if (mapParameter == null) {
            // A null source is rejected with a localized message rather than producing a default
            // object.
            throw new IllegalArgumentException(
                    resource.getMessage("constructor.argument.null",
                            MapParameter.class.getName()));
        }

        this.minScale = mapParameter.minScale;
        this.scale = mapParameter.scale;
        this.maxScale = mapParameter.maxScale;
        this.name = mapParameter.name;
        if (mapParameter.center != null) {
            this.center = new Point2D(mapParameter.center);
        }
        if (mapParameter.viewBounds != null) {
            this.viewBounds = new Rectangle2D(mapParameter.viewBounds);
        }
        if (mapParameter.bounds != null) {
            this.bounds = new Rectangle2D(mapParameter.bounds);
        }
        if (mapParameter.viewer != null) {
            this.viewer = new Rectangle(mapParameter.viewer);
        }
        this.returnImage = mapParameter.returnImage;
        if (mapParameter.trackingLayer != null) {
            this.trackingLayer = new TrackingLayer(mapParameter.trackingLayer);
        }
        if (mapParameter.prjCoordSys != null) {
            this.prjCoordSys = new PrjCoordSys(mapParameter.prjCoordSys);
        }
        this.cacheEnabled = mapParameter.cacheEnabled;
        this.customParams = mapParameter.customParams;
        if (mapParameter.userToken != null) {
            this.userToken = new UserInfo(mapParameter.userToken);
        }

        // Enum values and strings are assigned directly rather than rebuilt.
        this.rectifyType = mapParameter.rectifyType;
        if (mapParameter.clipRegion != null) {
            this.clipRegion = new Geometry(mapParameter.clipRegion);
        }
        this.clipRegionEnabled = mapParameter.clipRegionEnabled;
        if (mapParameter.customEntireBounds != null) {
            this.customEntireBounds = new Rectangle2D(
                    mapParameter.customEntireBounds);
        }
        this.customEntireBoundsEnabled = mapParameter.customEntireBoundsEnabled;
        this.angle = mapParameter.angle;
        this.antialias = mapParameter.antialias;
        if (mapParameter.backgroundStyle != null) {
            this.backgroundStyle = new Style(mapParameter.backgroundStyle);
        }
        this.colorMode = mapParameter.colorMode;
        this.coordUnit = mapParameter.coordUnit;
        this.distanceUnit = mapParameter.distanceUnit;
        this.description = mapParameter.description;
        this.dynamicProjection = mapParameter.dynamicProjection;
        this.markerAngleFixed = mapParameter.markerAngleFixed;
        this.maxVisibleTextSize = mapParameter.maxVisibleTextSize;
        this.maxVisibleVertex = mapParameter.maxVisibleVertex;
        this.minVisibleTextSize = mapParameter.minVisibleTextSize;
        this.overlapDisplayed = mapParameter.overlapDisplayed;
        if (mapParameter.overlapDisplayedOptions != null) {
            this.overlapDisplayedOptions = new OverlapDisplayedOptions(
                    mapParameter.overlapDisplayedOptions);
        }
        this.paintBackground = mapParameter.paintBackground;
        this.textAngleFixed = mapParameter.textAngleFixed;
        this.textOrientationFixed = mapParameter.textOrientationFixed;
        this.tileversion = mapParameter.tileversion;
        // Layers are rebuilt one by one with copy(). Null entries are kept at their positions, so
        // indexes still line up with the source list, and a null source list leaves layers null.
        if (mapParameter.layers != null) {
            this.layers = new ArrayList<Layer>();
            for (int i = 0; mapParameter.layers != null
                    && i < mapParameter.layers.size(); i++) {
                Layer layer = mapParameter.layers.get(i);
                if (layer != null) {
                    this.layers.add(layer.copy());
                } else {
                    this.layers.add(null);
                }

            }
        }
        this.returnType = mapParameter.returnType;
        this.visibleScalesEnabled = mapParameter.visibleScalesEnabled;
        // The array is shared with the source, so changing an element through either object shows
        // in both.
        this.visibleScales = mapParameter.visibleScales;
        this.autoAvoidEffectEnabled = mapParameter.autoAvoidEffectEnabled;
    }

    /**
     * 根据 MapParameter 类的所有属性计算哈希码
     * 
     */
    @Override
    public int hashCode() {
        // HashCodeBuilder needs an odd initial value and an odd multiplier, which 321 and 323 are.
        // visibleScales is hashed by content, and layers through the list's own hashCode.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(321, 323)
                .append(minScale).append(scale).append(maxScale).append(name)
                .append(center).append(viewBounds).append(bounds)
                .append(viewer).append(returnImage).append(layers)
                .append(trackingLayer).append(prjCoordSys)
                .append(cacheEnabled).append(customParams).append(userToken)
                .append(clipRegion).append(clipRegionEnabled)
                .append(customEntireBounds).append(customEntireBoundsEnabled)
                .append(angle).append(antialias).append(backgroundStyle)
                .append(description).append(dynamicProjection)
                .append(markerAngleFixed).append(maxVisibleTextSize)
                .append(maxVisibleVertex).append(minVisibleTextSize)
                .append(overlapDisplayed).append(overlapDisplayedOptions)
                .append(paintBackground).append(textAngleFixed)
                .append(textOrientationFixed).append(visibleScales)
                .append(visibleScalesEnabled).append(tileversion)
                .append(autoAvoidEffectEnabled);

        // Enums are hashed by name() because Enum.hashCode is identity-based and can differ
        // between JVM runs. A null enum adds nothing to the hash.
        if (colorMode != null) {
            hashCodeBuilder.append(colorMode.name());
        }
        if (rectifyType != null) {
            hashCodeBuilder.append(rectifyType.name());
        }
        if (returnType != null) {
            hashCodeBuilder.append(returnType.name());
        }
        if (coordUnit != null) {
            hashCodeBuilder.append(coordUnit.name());
        }
        if (distanceUnit != null) {
            hashCodeBuilder.append(distanceUnit.name());
        }

        return hashCodeBuilder.toHashCode();
    }

    /**
     * Compares the same fields that hashCode uses, so equal objects hash alike. EqualsBuilder
     * compares doubles by bit pattern, so NaN equals NaN and 0.0 differs from -0.0.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof MapParameter)) {
            return false;
        }

        MapParameter mapParam = (MapParameter) obj;

        boolean isEquals = false;
        EqualsBuilder builder = new EqualsBuilder();

        // Once one pair differs, the builder skips the remaining comparisons; the order of appends
        // never changes the result.
        builder.append(minScale, mapParam.minScale)
                .append(scale, mapParam.scale).append(maxScale, mapParam.maxScale)
                .append(name, mapParam.name).append(center, mapParam.center)
                .append(viewBounds, mapParam.viewBounds)
                .append(bounds, mapParam.bounds).append(viewer, mapParam.viewer)
                .append(returnImage, mapParam.returnImage).append(layers, mapParam.layers)
                .append(trackingLayer, mapParam.trackingLayer)
                .append(prjCoordSys, mapParam.prjCoordSys)
                .append(cacheEnabled, mapParam.cacheEnabled)
                .append(customParams, mapParam.customParams)
                .append(userToken, mapParam.userToken)
                .append(rectifyType, mapParam.rectifyType)
                .append(clipRegion, mapParam.clipRegion)
                .append(clipRegionEnabled, mapParam.clipRegionEnabled)
                .append(customEntireBounds, mapParam.customEntireBounds)
                .append(customEntireBoundsEnabled, mapParam.customEntireBoundsEnabled)
                .append(angle, mapParam.angle).append(antialias, mapParam.antialias)
                .append(backgroundStyle, mapParam.backgroundStyle)
                .append(colorMode, mapParam.colorMode).append(coordUnit, mapParam.coordUnit)
                .append(distanceUnit, mapParam.distanceUnit)
                .append(description, mapParam.description)
                .append(dynamicProjection, mapParam.dynamicProjection)
                .append(markerAngleFixed, mapParam.markerAngleFixed)
                .append(maxVisibleTextSize, mapParam.maxVisibleTextSize)
                .append(maxVisibleVertex, mapParam.maxVisibleVertex)
                .append(minVisibleTextSize, mapParam.minVisibleTextSize)
                .append(overlapDisplayed, mapParam.overlapDisplayed)
                .append(overlapDisplayedOptions, mapParam.overlapDisplayedOptions)
                .append(paintBackground, mapParam.paintBackground)
                .append(textAngleFixed, mapParam.textAngleFixed)
                .append(textOrientationFixed, mapParam.textOrientationFixed)
                .append(returnType, mapParam.returnType)
                .append(visibleScales, mapParam.visibleScales)
                .append(visibleScalesEnabled, mapParam.visibleScalesEnabled)
                .append(tileversion, mapParam.tileversion)
                .append(autoAvoidEffectEnabled, mapParam.autoAvoidEffectEnabled);
        isEquals = builder.isEquals();
        return isEquals;
    }

    /**
     * Prints every field by reflection, including the full layers list, so the text can grow long.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this,
                ToStringStyle.SHORT_PREFIX_STYLE);
    }

    /**
     * <p>
     * 简要描述此MapParameter，不包含layers
     * </p>
     * 
     * @return String
     */
    public String toStringSimple() {
        // Works on a copy so that this object's layers are left untouched. The copy constructor
        // still rebuilds every layer before the list is dropped.
        MapParameter simMap = new MapParameter(this);
        simMap.layers = null;
        return simMap.toString();
    }

    /**
     * <p>
     * 比较MapParameter中的LAYER的Queryable属性，和参入的list中所有layer的Queryable是否相同
     * </p>
     * 
     * @param alayers
     *            List<Layer>
     * @return boolean
     */
    public boolean compareLayerQueryable(List<Layer> alayers) {
        // Returns false when either list is null, when their sizes differ or when both are empty.
        // Otherwise it pairs layers by index and fails on the first differing queryable flag; for
        // example, [true, false] against [true, true] returns false at index 1. Every element of
        // both lists is dereferenced, so entries must be non-null.
        boolean compareResult = false;
        if (alayers != null && this.layers != null
                && this.layers.size() == alayers.size()
                && this.layers.size() != 0) {
            int size = alayers.size();
            for (int i = 0; i < size; i++) {
                if (alayers.get(i).queryable != this.layers.get(i).queryable) {
                    return compareResult;
                }
            }
            compareResult = true;
        }
        return compareResult;
    }

    /**
     * <p>
     * 比较MapParameter中的LAYER的Visible属性，和参入的list中所有layer的Visible是否相同
     * </p>
     * 
     * @param alayers
     *            List<Layer>
     * @return boolean
     */
    public boolean compareLayerVisible(List<Layer> alayers) {
        // Follows the same rules as compareLayerQueryable, applied to the visible flag instead.
        boolean compareResult = false;
        if (alayers != null && this.layers != null
                && this.layers.size() == alayers.size()
                && this.layers.size() != 0) {
            int size = alayers.size();
            for (int i = 0; i < size; i++) {
                if (alayers.get(i).visible != this.layers.get(i).visible) {
                    return compareResult;
                }
            }
            compareResult = true;
        }
        return compareResult;
    }

    /**
     * <p>
     * 将MapParameter中null或者空置的项，用param中的项置上,除了LayerSetting的所有项
     * </p>
     * 
     * @param mapParameter
     *            MapParameter
     * @return void，
     */
    public void standardize(MapParameter mapParameter) {
        // A field counts as blank when it is null or, for sizes, has zero width or height, and
        // only blank fields take mapParameter's value. mapParameter is read without a null check.
        // viewer, bounds and viewBounds are rebuilt as new objects, while name is taken by
        // reference.
        if (this.checkName()) {
            this.name = mapParameter.name;
        }
        if (this.checkViewer()) {
            this.viewer = new Rectangle(mapParameter.viewer);
        }

        if (this.checkBounds()) {
            this.bounds = new Rectangle2D(mapParameter.bounds);
        }
        if (this.checkViewBounds()) {
            this.viewBounds = new Rectangle2D(mapParameter.viewBounds);
        }
        // Zero or below counts as unset, the same rule that rectify applies.
        if (this.scale <= 0) {
            this.scale = mapParameter.scale;
        }

        // Layers are filled only when this object has none and its tracking layer carries no
        // highlight targets. The list object is then shared with mapParameter, so later edits to
        // it affect both.
        if (this.checkLaters() && this.checkTrackingLayer()) {
            this.layers = mapParameter.layers;
        }
    }

    /**
     * <p>
     * 地图参数矫正，输入参数为地图定参
     * </p>
     * 
     * @param mapParam
     *            地图定参
     * @return void
     */
    public void rectify(MapParameter mapParam) {
        // Always uses center-and-scale mode, whatever this.rectifyType holds, so scale must
        // already be above zero or the call throws.
        this.rectify(mapParam, RectifyType.BYCENTERANDMAPSCALE);
    }

    /**
     * <p>
     * 地图参数矫正，输入参数为地图定参
     * </p>
     * 
     * @param mapParam
     *            地图定参
     * @param sType
     *            参数矫正计算指定参考(中心、比例尺、显示范围)。
     */
    public void rectify(MapParameter mapParam, RectifyType sType) {
        //若RectifyType为按显示范围（根据显示范围计算中心点和比例尺），其显示范围宽高不可小于等于0；按中心和比例尺时比例尺须大于0
        if (mapParam == null) {
            // A null reference leaves this object unchanged.
            return;
        }
        // A projection that is set and differs from the reference's also returns silently with no
        // changes. A null projection on this object skips the check.
        if (this.prjCoordSys != null
                && !this.prjCoordSys.equals(mapParam.prjCoordSys)) {
            return;
        }
        // Measures how much larger this viewer is than the reference viewer; for example, 512 by
        // 512 against 256 by 256 gives 2 for both ratios.
        double widthRatio = (double) this.viewer.getWidth() / mapParam.viewer.getWidth();
        double heightRatio = (double) this.viewer.getHeight()
                / mapParam.viewer.getHeight();
        // center falls back to the middle of bounds, so bounds must be set whenever center is
        // null.
        if (this.center == null) {
            this.center = this.bounds.center();
        }
        // In view-bounds mode the center moves to the middle of viewBounds and scale is reset to
        // 0. That reset routes the code into the branch below, which derives scale from the
        // extent.
        if (RectifyType.BYVIEWBOUNDS.equals(sType)) {
            if (this.viewBounds == null || this.viewBounds.width() <= 0
                    || this.viewBounds.height() <= 0) {
                throw new IllegalArgumentException(resource.getMessage("MapParameter.rectify.viewbounds.illegal"));
            }
            center.x = (this.viewBounds.leftBottom.x + this.viewBounds.rightTop.x) / 2.0;
            center.y = (this.viewBounds.leftBottom.y + this.viewBounds.rightTop.y) / 2.0;
            this.scale = 0.0;
        } else if (RectifyType.BYCENTERANDMAPSCALE.equals(sType)) {
            // Any other sType, including null, skips both checks and picks a branch from the
            // current scale alone.
            if (this.scale <= 0) {
                throw new IllegalArgumentException(resource.getMessage("MapParameter.rectify.scale.illegal"));
            }
        }

        // 计算比例尺,或计算visibleBounds
        if (this.scale > 0) {
            double currentVisibleWidth;// 通过比例尺计算出来的地图范围的宽
            double currentVisibleHeight;// 通过比例尺计算出来的地图范围的高
            // 通过地图scale，比例尺
            double ratio = this.scale / mapParam.scale;
            // Example: a reference at scale 0.001 shows 1000 by 1000 units in 256 by 256 pixels.
            // This scale of 0.002 with a 512 by 512 viewer gives ratio 2 and width 2 * 1000 / 2 =
            // 1000, so doubling both pixels and scale keeps the same extent.
            currentVisibleWidth = widthRatio * mapParam.viewBounds.width()
                    / ratio;
            currentVisibleHeight = heightRatio * mapParam.viewBounds.height()
                    / ratio;
            // The corners are rebuilt around center with the computed size, discarding their
            // previous values.
            this.viewBounds.leftBottom.x = this.center.x
                    - currentVisibleWidth / 2.0;
            this.viewBounds.leftBottom.y = this.center.y
                    - currentVisibleHeight / 2.0;
            this.viewBounds.rightTop.x = this.center.x + currentVisibleWidth
                    / 2.0;
            this.viewBounds.rightTop.y = this.center.y + currentVisibleHeight
                    / 2.0;
        } else {

            // Widens the extent along one axis to match the viewer's aspect ratio without
            // shrinking it. For viewBounds of 100 by 20 and a square viewer, height becomes 100 >
            // 20, so y spans center.y plus or minus 50.
            double width = this.viewBounds.width();
            double height = width * this.viewer.getHeight()
                    / this.viewer.getWidth();

            if (height > this.viewBounds.height()) {
                this.viewBounds.leftBottom.y = this.center.y - height / 2.0;
                this.viewBounds.rightTop.y = this.center.y + height / 2.0;
            } else {
                // Here the height already covers the viewer's aspect, so the width is widened
                // instead.
                height = viewBounds.height();
                width = viewBounds.height() * this.viewer.getWidth()
                        / this.viewer.getHeight();
                this.viewBounds.leftBottom.x = this.center.x - width / 2.0;
                this.viewBounds.rightTop.x = this.center.x + width / 2.0;
            }
            this.viewBounds.moveToCenter(center);
            // 返回计算的scale
            double ratio = mapParam.viewBounds.width()
                    * this.viewer.getWidth()
                    / (this.viewBounds.width() * mapParam.viewer.getWidth());
            // The ratio compares the reference's units per pixel with this view's. A reference
            // width of 1000 over 256 pixels against this width of 100 over 256 pixels gives 10, so
            // scale becomes ten times the reference scale.
            this.scale = mapParam.scale * ratio;

        }
        // 校正比例尺
        boolean scaleRectify = false;
        // The clamp is skipped when both limits are set and maxScale is below minScale. A limit
        // of 0 or below means no limit on that side.
        if (this.maxScale <= 0 || this.minScale <= 0 || this.maxScale >= this.minScale) {
            // Example: maxScale 0.001 with scale 0.002 sets scale to 0.001 and marks the extent
            // for recomputation.
            if (this.maxScale > 0 && this.scale > this.maxScale) {
                scaleRectify = true;
                this.scale = this.maxScale;
            } else if (this.minScale > 0 && this.scale < this.minScale) {
                scaleRectify = true;
                this.scale = this.minScale;
            }
        }

        // After a clamp, viewBounds is rebuilt from the new scale exactly as in the scale-driven
        // branch, so the extent grows or shrinks around center to match.
        if (scaleRectify) {
            // 通过地图scale，比例尺
            double ratio = this.scale / mapParam.scale;
            double currentVisibleWidth = widthRatio
                    * mapParam.viewBounds.width() / ratio;
            double currentVisibleHeight = heightRatio * mapParam.viewBounds.height()
                    / ratio;
            this.viewBounds.leftBottom.x = this.center.x
                    - currentVisibleWidth / 2.0;
            this.viewBounds.leftBottom.y = this.center.y
                    - currentVisibleHeight / 2.0;
            this.viewBounds.rightTop.x = this.center.x + currentVisibleWidth
                    / 2.0;
            this.viewBounds.rightTop.y = this.center.y + currentVisibleHeight
                    / 2.0;
        }
    }

    /**
     * <p>
     * 计算MapParameter与地图绘制相关的属性的hashCode
     * </p>
     * 
     * @return int
     */
    public int toMapStatusHashCode() {
        // Covers only drawing-related fields and leaves out center, scale, extents, viewer, name,
        // projection and trackingLayer. Two parameters that show different places with the same
        // look therefore share this value. colorMode enters by name so the hash does not depend on
        // object identity.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(321, 323);
        hashCodeBuilder.append(this.angle);
        hashCodeBuilder.append(this.antialias);
        hashCodeBuilder.append(this.backgroundStyle);
        if (this.colorMode != null) {
            hashCodeBuilder.append(this.colorMode.name());
        }
        hashCodeBuilder.append(this.customEntireBoundsEnabled);
        hashCodeBuilder.append(this.customEntireBounds);
        hashCodeBuilder.append(this.markerAngleFixed);
        hashCodeBuilder.append(this.maxVisibleTextSize);
        hashCodeBuilder.append(this.maxVisibleVertex);
        hashCodeBuilder.append(this.minVisibleTextSize);
        hashCodeBuilder.append(this.overlapDisplayed);
        hashCodeBuilder.append(this.overlapDisplayedOptions);
        hashCodeBuilder.append(this.paintBackground);
        hashCodeBuilder.append(this.textAngleFixed);
        hashCodeBuilder.append(this.textOrientationFixed);
        hashCodeBuilder.append(this.layers);
        return hashCodeBuilder.toHashCode();
    }

    /**
     * Blank when there is no tracking layer or it holds no highlight targets. standardize pairs
     * this with checkLaters, so layers are not replaced while highlights exist.
     */
    private boolean checkTrackingLayer() {
        return this.trackingLayer == null
                || this.trackingLayer.highlightTargets == null
                || this.trackingLayer.highlightTargets.size() == 0;
    }

    /**
     * True for a null or empty layers list.
     */
    private boolean checkLaters() {
        return this.layers == null || this.layers.size() == 0;
    }

    /**
     * Only a zero width or height counts as blank; a negative size does not.
     */
    private boolean checkViewBounds() {
        return this.viewBounds == null || this.viewBounds.width() == 0
                || this.viewBounds.height() == 0;
    }

    /**
     * Uses the same zero-size rule as checkViewBounds.
     */
    private boolean checkBounds() {
        return this.bounds == null || this.bounds.width() == 0
                || this.bounds.height() == 0;
    }

    /**
     * A zero width or height makes the viewer count as blank.
     */
    private boolean checkViewer() {
        return this.viewer == null || this.viewer.getWidth() == 0
                || this.viewer.getHeight() == 0;
    }

    /**
     * An empty name counts as blank, just like null.
     */
    private boolean checkName() {
        return this.name == null || this.name.length() == 0;
    }

}
