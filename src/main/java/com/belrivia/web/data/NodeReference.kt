/*
 * Holds one node of a hierarchy, with child nodes in nodes, read from JSON through Gson field
 * names and written to Android Parcels. Counts are held as JsonCount, so negative inputs become
 * zero, and the constructor keeps a triage level only when it is in 0..4. Description, identity
 * and organization details come from salamanderId and fall back to empty or zero. writeToParcel
 * and CREATOR must handle the fields in the same order, because the parcel stores values without
 * names.
 */
package com.belrivia.web.data

import android.os.Parcel
import android.os.Parcelable
import com.belrivia.util.EntityType
import java.util.Date
import com.google.gson.annotations.SerializedName
import app.values.NormalizedString
import app.values.readDate
import app.values.readList
import app.values.readNonNullString
import app.values.readNullableParcelable
import app.values.writeDate
import app.values.writeItems
import app.values.writeNullableParcelable
import app.immutable.ImmutableList

class NodeReference : Parcelable {

  /**
   * When this is null, description, identity and orgName return empty strings and orgVerticalType
   * returns 0.
   */
  @SerializedName("SalID")
  private val salamanderId: SalamanderId?

  @SerializedName("NodeSourcePK")
  val id: NumericId

  /**
   * Null unless supplied, and activityDateAsMillis throws IllegalStateException while it is null.
   */
  private val activityDate: Date?

  private val company: JsonCount

  private val equipment: JsonCount

  @SerializedName("Identity")
  private val identityCode: String

  val firstName: String

  val lastName: String

  val nodes: ImmutableList<NodeReference>

  private val nodeType: NodeType

  val organization: OrganizationContent?

  val orgRank: String

  private val parResponderCivilian: JsonCount

  private val responderPar: JsonCount

  /**
   * Null means no level, and triageLevel then reads 0. The constructor turns any value outside
   * 0..4 into null; for example, the default -1 or a 7 both end as null.
   */
  @SerializedName("Triage")
  private val _triageLevel: Int?

  private val triage0: JsonCount
  private val triage1: JsonCount
  private val triage2: JsonCount
  private val triage3: JsonCount
  private val triage4: JsonCount

  /**
   * Check hasTriageActivityDate before calling triageTimeAsMillis, which throws while this is
   * null.
   */
  private val triageActivityDate: Date?

  private val verificationState: String

  /**
   * Gson skips transient fields. A negative value means the status has not been computed yet.
   */
  @Transient
  private var _verificationStatus: Int

  /** The activity date as millis, or error if the date has not been set. */
  val activityDateAsMillis: Long
    get() = if (activityDate != null) activityDate.time else throw IllegalStateException("The activity date has not been set.")

  /** The description, or empty if it isn't set. */
  val description: String
    get() = salamanderId?.description ?: ""

  /** The entity type of the node. */
  val entityType: EntityType
    get() = nodeType.entityType

  /** If this node has a set triage activity date. */
  val hasTriageActivityDate: Boolean
    get() = triageActivityDate != null

  /** The entity identity, or the empty string if it isn't set. */
  val identity: String
    get() = salamanderId?.identity ?: ""

  /** The organization name, or the empty string if it isn't set. */
  val orgName: String
    get() = salamanderId?.orgName ?: ""

  /** The organization vertical type. 0 is the default value. */
  val orgVerticalType: Int
    get() = salamanderId?.orgVerticalType ?: 0

  /** The triage level, or 0 if not set. */
  val triageLevel: Int
    get() = _triageLevel ?: 0

  /** The triage activity date as milliseconds since the epoch, or an error if the node does not have a valid triage activity date. */
  val triageTimeAsMillis: Long
    get() = if (triageActivityDate != null) {
        triageActivityDate.time
      } else {
        throw IllegalStateException("The node does not have a triage time set.")
      }

  val verificationStatus: Int
    get() {
      // The lookup result is cached for later calls. If PackageEnums returns a negative value, the
      // cache stays unset and the lookup runs again on every access.
      if (_verificationStatus < 0) {
        _verificationStatus = PackageEnums.getVerificationStatus(verificationState)
      }

      return _verificationStatus
    }

  @JvmOverloads
  constructor(
    activityDate: Date? = null,
    company: Int = 0,
    equipment: Int = 0,
    firstName: String = "",
    id: NumericId = NumericId.empty(),
    identityCode: String = "",
    lastName: String = "",
    nodes: ImmutableList<NodeReference> = ImmutableList.of(),
    nodeType: NodeType = NodeType.UNKNOWN,
    organization: OrganizationContent? = null,
    orgRank: String = "",
    parResponderCivilian: Int = 0,
    responderPar: Int = 0,
    salamanderId: SalamanderId? = null,
    triageLevel: Int = -1,
    triage0: Int = 0,
    triage1: Int = 0,
    triage2: Int = 0,
    triage3: Int = 0,
    triage4: Int = 0,
    triageActivityDate: Date? = null,
    verificationState: String = "",
    verificationStatus: Int = -1
  ) : super() {
    this.activityDate = activityDate
    this.company = JsonCount.of(company)
    this.equipment = JsonCount.of(equipment)
    this.firstName = firstName
    this.id = id
    this.identityCode = identityCode
    this.lastName = lastName
    this.nodes = nodes
    this.nodeType = nodeType
    this.organization = organization
    this.orgRank = orgRank
    this.parResponderCivilian = JsonCount.of(parResponderCivilian)
    this.responderPar = JsonCount.of(responderPar)
    this.salamanderId = salamanderId
    _triageLevel = if (triageLevel in 0..4) triageLevel else null
    this.triage0 = JsonCount.of(triage0)
    this.triage1 = JsonCount.of(triage1)
    this.triage2 = JsonCount.of(triage2)
    this.triage3 = JsonCount.of(triage3)
    this.triage4 = JsonCount.of(triage4)
    this.triageActivityDate = triageActivityDate
    this.verificationState = verificationState
    _verificationStatus = verificationStatus
  }

  /**
   * Rejects an identity code that is empty after normalization. Equipment, responder and team
   * nodes also require an organization and throw NullPointerException without one.
   */
  constructor(entityType: EntityType, identityCode: String, organization: OrganizationContent?) :
    this(identityCode = NormalizedString.Factory.fromString(identityCode).value, nodeType = NodeType(entityType), organization = organization) {

    if (this.identityCode.isEmpty()) {
      throw IllegalArgumentException("identityCode is invalid.")
    }

    if (organization == null && (entityType == EntityType.EQUIPMENT || entityType == EntityType.RESPONDER || entityType == EntityType.TEAM)) {
      throw NullPointerException("$entityType entities require an organization.")
    }
  }

  /**
   * Fails when NumericId.of yields an id whose isPresent is false.
   */
  constructor(entityType: EntityType, id: Long) : this(id = NumericId.of(id), nodeType = NodeType(entityType)) {
    if (!this.id.isPresent) {
      throw IllegalArgumentException("id is invalid.")
    }
  }

  /** Gets the patient count for the specified triage level, or an error if the triage level is not supported. */
  fun getPatientCount(triageLevel: Int): Int {
    // Levels outside 0..4 throw; for example, getPatientCount(2) returns triage2's value, which is
    // never negative.
    val count: JsonCount
    when (triageLevel) {
      0 -> count = this.triage0
      1 -> count = this.triage1
      2 -> count = this.triage2
      3 -> count = this.triage3
      4 -> count = this.triage4
      else -> throw IllegalArgumentException("Triage level $triageLevel is not supported.")
    }

    return count.value
  }

  fun getResourceCount(entityType: EntityType): Int {
    val result: Int
    // Civilians read parResponderCivilian, responders read responderPar and teams read company.
    // Patients sum all five triage counts; for example, counts of 1, 0, 3, 2 and 0 give 6. Any
    // other entity type throws.
    when (entityType) {
      EntityType.CIVILIAN -> result = this.parResponderCivilian.value
      EntityType.PATIENT -> result = (((((triage0.value + triage1.value) + triage2.value) + triage3.value) + triage4.value))
      EntityType.EQUIPMENT -> result = this.equipment.value
      EntityType.RESPONDER -> result = this.responderPar.value
      EntityType.TEAM -> result = this.company.value
      else -> throw IllegalArgumentException("Entity type $entityType is not supported.")
    }

    return result
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Each write here must match the read at the same position in createFromParcel.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeDate(activityDate)
    // Counts are written as plain ints and pass through JsonCount.of again when read back.
    dest.writeInt(company.value)
    dest.writeInt(equipment.value)
    dest.writeString(firstName)
    id.writeToParcel(dest, flags)
    dest.writeString(identityCode)
    dest.writeString(lastName)
    dest.writeItems(nodes)
    nodeType.writeToParcel(dest, flags)
    dest.writeNullableParcelable(organization)
    dest.writeString(orgRank)
    dest.writeInt(parResponderCivilian.value)
    dest.writeInt(responderPar.value)
    dest.writeNullableParcelable(salamanderId)
    // This writes the getter value, which is 0 when no level is set. Since 0 is in range, an unset
    // level comes back as level 0.
    dest.writeInt(triageLevel)
    dest.writeInt(triage0.value)
    dest.writeInt(triage1.value)
    dest.writeInt(triage2.value)
    dest.writeInt(triage3.value)
    dest.writeInt(triage4.value)
    dest.writeDate(triageActivityDate)
    dest.writeString(verificationState)
    // The raw cache is written, so -1 still means "not yet computed" after reading.
    dest.writeInt(_verificationStatus)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<NodeReference> = object : Parcelable.Creator<NodeReference> {
      override fun createFromParcel(source: Parcel): NodeReference {
        // Arguments are read in the order writeToParcel wrote them. This creator is passed to
        // readList so child nodes are rebuilt the same way.
        return NodeReference(
          activityDate = source.readDate(),
          company = source.readInt(),
          equipment = source.readInt(),
          firstName = source.readNonNullString(),
          id = NumericId.CREATOR.createFromParcel(source),
          identityCode = source.readNonNullString(),
          lastName = source.readNonNullString(),
          nodes = source.readList(this),
          nodeType = NodeType.CREATOR.createFromParcel(source),
          organization = source.readNullableParcelable(OrganizationContent.CREATOR),
          orgRank = source.readNonNullString(),
          parResponderCivilian = source.readInt(),
          responderPar = source.readInt(),
          salamanderId = source.readNullableParcelable(SalamanderId.CREATOR),
          triageLevel = source.readInt(),
          triage0 = source.readInt(),
          triage1 = source.readInt(),
          triage2 = source.readInt(),
          triage3 = source.readInt(),
          triage4 = source.readInt(),
          triageActivityDate = source.readDate(),
          verificationState = source.readNonNullString(),
          verificationStatus = source.readInt())
      }

      override fun newArray(size: Int): Array<NodeReference?> {
        return arrayOfNulls(size)
      }
    }
  }
}
