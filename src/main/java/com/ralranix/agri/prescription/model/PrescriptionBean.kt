/*
 * Holds a georeferenced grid of float weights with its corner coordinates, size, labels and weight
 * statistics, mapped to JSON field names through Gson annotations. The companion converts the bean
 * to and from a binary layout: a 256-byte header, then one 4-byte float per weight. Reading
 * rebuilds width, height and resolution from the two corner points rather than trusting the stored
 * values, and rejects buffers whose weight count differs from columns × rows. getThinning hands
 * resampling to PrescriptionThinning and can write the result back into the receiver.
 */
package com.ralranix.agri.prescription.model

import com.google.gson.annotations.SerializedName
import com.ralranix.agri.common.utils.BufferConverter
import com.ralranix.agri.prescription.util.MaxWeightCountPrescriptionThinningType
import com.ralranix.agri.prescription.util.PrescriptionThinning
import com.ralranix.agri.prescription.util.PrescriptionThinningType
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection
import kotlin.math.abs

open class PrescriptionBean {

    @SerializedName("version")
    var version: Float = 0.0f

    @SerializedName("originLat")
    var originLat: Double = 0.0

    @SerializedName("originLng")
    var originLng: Double = 0.0

    @SerializedName("originEndLat")
    var originEndLat: Double = 0.0

    @SerializedName("originEndLng")
    var originEndLng: Double = 0.0

    @SerializedName("width")
    var width: Float = 0f

    @SerializedName("height")
    var height: Float = 0f

    @SerializedName("dataSource")
    var dataSource: String? = ""

    @SerializedName("dataType")
    var dataType: String? = ""

    @SerializedName("visualAlgorithmType")
    var visualAlgorithmType: String? = ""

    @SerializedName("prescriptionType")
    var prescriptionType: String? = ""

    @SerializedName("date")
    var date: Long = 0L

    @SerializedName("resolution")
    var resolution: Double = .0

    @SerializedName("weightNull")
    var weightNull: Float = 0f

    @SerializedName("weightMin")
    var weightMin: Float = 0f

    @SerializedName("weightMax")
    var weightMax: Float = 0f

    @SerializedName("weightAvg")
    var weightAvg: Float = 0f

    /**
     * from requires exactly columns × rows entries, while toBytes writes whatever the list holds.
     */
    @SerializedName("weights")
    var weights: MutableList<Float> = mutableListOf()

    @SerializedName("columns")
    var columns: Int = 1

    @SerializedName("rows")
    var rows: Int = 1

    companion object {
        /**
         * Sizes the buffer as 4 bytes per weight plus the 256-byte header, so a 10 × 5 grid yields
         * 456 bytes; from reads fields back in exactly this order.
         */
        fun toBytes(bean: PrescriptionBean): ByteArray {
            val converter = BufferConverter(bean.weights.size * 4 + 256)
            converter.putFloat(bean.version)
            // Longitude is written before latitude for each corner, and from reads them in the
            // same order.
            converter.putDouble(bean.originLng)
            converter.putDouble(bean.originLat)
            converter.putDouble(bean.originEndLng)
            converter.putDouble(bean.originEndLat)
            converter.putFloat(bean.width)
            converter.putFloat(bean.height)
            // Each label becomes exactly 16 bytes: longer byte forms are cut at 16, shorter ones
            // are left zero-filled at the end of the fresh array that copyInto returns.
            converter.putBytes(bean.dataSource?.toByteArray()?.let { it.copyInto(ByteArray(16), 0, 0, it.size.coerceAtMost(16)) })
            converter.putBytes(bean.dataType?.toByteArray()?.let { it.copyInto(ByteArray(16), 0, 0, it.size.coerceAtMost(16)) })
            converter.putBytes(bean.visualAlgorithmType?.toByteArray()?.let { it.copyInto(ByteArray(16), 0, 0, it.size.coerceAtMost(16)) })
            converter.putBytes(bean.prescriptionType?.toByteArray()?.let { it.copyInto(ByteArray(16), 0, 0, it.size.coerceAtMost(16)) })
            converter.putS64(bean.date)
            converter.putDouble(bean.resolution)
            converter.putFloat(bean.weightNull)
            // Max precedes min here, and from reads them in that order.
            converter.putFloat(bean.weightMax)
            converter.putFloat(bean.weightMin)
            converter.putFloat(bean.weightAvg)
            // Rows come before columns, matching the read order in from.
            converter.putU32(bean.rows.toLong())
            converter.putU32(bean.columns.toLong())
            // pad the header to 256 bytes
            converter.offset(108)
            // The fields above take 148 bytes (4 + 32 + 8 + 64 + 8 + 8 + 16 + 8), so skipping 108
            // puts the first weight at offset 256.
            bean.weights.forEach {
                converter.putFloat(it)
            }
            return converter.buffer()
        }

        fun from(buffer: ByteArray): PrescriptionBean {
            // Anything shorter than the fixed header cannot be parsed, so it is rejected before
            // any read.
            require(buffer.size >= 256) {
                "Invalid buffer size"
            }
            val converter = BufferConverter(buffer)
            val result = PrescriptionBean()
            // Reads mirror toBytes field for field; any change to one order must be made in the
            // other.
            result.version = converter.getFloat()
            result.originLng = converter.getDouble()
            result.originLat = converter.getDouble()
            result.originEndLng = converter.getDouble()
            result.originEndLat = converter.getDouble()
            result.width = converter.getFloat()
            result.height = converter.getFloat()
            // All 16 bytes are decoded, then trailing padding bytes from a shorter name are dropped.
            result.dataSource = String(converter.getBytes(16)).trimEnd('\u0000')
            result.dataType = String(converter.getBytes(16)).trimEnd('\u0000')
            result.visualAlgorithmType = String(converter.getBytes(16)).trimEnd('\u0000')
            result.prescriptionType = String(converter.getBytes(16)).trimEnd('\u0000')
            result.date = converter.getS64()
            result.resolution = converter.getDouble()
            result.weightNull = converter.getFloat()
            result.weightMax = converter.getFloat()
            result.weightMin = converter.getFloat()
            result.weightAvg = converter.getFloat()
            result.rows = converter.getU32().toInt()
            result.columns = converter.getU32().toInt()
            // skip the header padding up to 256 bytes
            converter.offset(108)
            val columns = result.columns
            val rows = result.rows

            // Projects the end corner relative to the origin, giving its x and y offsets; their
            // absolute values replace the stored width and height.
            val pt = SimpleProjection(result.originLat, result.originLng).GeoPoint2Point(
                LatLng(result.originEndLat, result.originEndLng)
            )
            result.width = abs(pt.x.toFloat())
            result.height = abs(pt.y.toFloat())
            // Resolution is width per column, e.g. a width of 50 over 10 columns gives 5.0; with
            // zero columns the float division yields infinity or NaN.
            result.resolution = (result.width / result.columns).toDouble()

            // Integer division drops any 1 to 3 trailing bytes that do not form a whole float.
            val size = (buffer.size - 256) / 4

            // A 10 × 5 grid needs exactly 50 floats, i.e. a 456-byte buffer; otherwise this throws
            // IllegalArgumentException.
            require(columns * rows == size) {
                "invalid number of weight, columns=$columns, rows=$rows, but number of weight is $size"
            }

            result.weights = mutableListOf<Float>().apply {
                repeat(size) {
                    add(converter.getFloat())
                }
            }
            return result
        }
    }

    /**
     * Always returns the thinned bean; when overrDataEnable is true the receiver is also
     * overwritten with every field of that result.
     */
    fun getThinning(
        newResolution: Double,
        overrDataEnable: Boolean,
        thinningType: PrescriptionThinningType = MaxWeightCountPrescriptionThinningType()
    ): PrescriptionBean = PrescriptionThinning.thinning(this, newResolution, thinningType)
        .apply {
            // Inside apply, unqualified names refer to the thinned result, so each line copies
            // from the result into the receiver.
            if (overrDataEnable) {
                this@PrescriptionBean.version = version
                this@PrescriptionBean.originLat = originLat
                this@PrescriptionBean.originLng = originLng
                this@PrescriptionBean.originEndLat = originEndLat
                this@PrescriptionBean.originEndLng = originEndLng
                this@PrescriptionBean.width = width
                this@PrescriptionBean.height = height
                this@PrescriptionBean.dataSource = dataSource
                this@PrescriptionBean.dataType = dataType
                this@PrescriptionBean.visualAlgorithmType = visualAlgorithmType
                this@PrescriptionBean.prescriptionType = prescriptionType
                this@PrescriptionBean.date = date
                this@PrescriptionBean.resolution = resolution
                this@PrescriptionBean.weightNull = weightNull
                this@PrescriptionBean.weightMin = weightMin
                this@PrescriptionBean.weightMax = weightMax
                this@PrescriptionBean.weightAvg = weightAvg
                this@PrescriptionBean.columns = columns
                this@PrescriptionBean.rows = rows
                // The receiver takes the same list instance as the returned bean, so later edits
                // to either list show in both.
                this@PrescriptionBean.weights = weights
            }
        }

    /**
     * Weights are left out, so output stays short for large grids.
     */
    override fun toString(): String =
        "PrescriptionBean(version=$version, originLat=$originLat, originLng=$originLng, originEndLat=$originEndLat, originEndLng=$originEndLng, \n width=$width, height=$height, dataSource=$dataSource, dataType=$dataType, visualAlgorithmType=$visualAlgorithmType, prescriptionType=$prescriptionType, \ndate=$date, resolution=$resolution, weightNull=$weightNull, weightMin=$weightMin, weightMax=$weightMax, weightAvg=$weightAvg, columns=$columns, rows=$rows)"

    /**
     * Field-by-field copy in which strings and the weights list are shared, not duplicated, so
     * mutating the copy's weights also changes the original's.
     */
    fun copy(): PrescriptionBean {
        val bean = PrescriptionBean()
        bean.version = version
        bean.originLat = originLat
        bean.originLng = originLng
        bean.originEndLat = originEndLat
        bean.originEndLng = originEndLng
        bean.width = width
        bean.height = height
        bean.dataSource = dataSource
        bean.dataType = dataType
        bean.visualAlgorithmType = visualAlgorithmType
        bean.prescriptionType = prescriptionType
        bean.date = date
        bean.resolution = resolution
        bean.weightNull = weightNull
        bean.weightMin = weightMin
        bean.weightMax = weightMax
        bean.weightAvg = weightAvg
        bean.weights = weights
        bean.columns = columns
        bean.rows = rows
        bean.weights = weights
        return bean
    }
}
