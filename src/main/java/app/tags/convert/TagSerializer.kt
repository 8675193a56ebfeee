package app.tags.convert

import com.google.android.gms.internal.mlkit_common.CodeTables
import com.google.protobuf.ByteString
import com.google.protobuf.GeneratedMessageLite
import com.belrivia.tags.BloodType
import com.belrivia.tags.io.TagWriteException
import com.belrivia.tags.io.v4.proto.`Container$StiContainer`
import com.belrivia.tags.io.v4.proto.`Quals$QMetric`
import com.belrivia.tags.io.v4.proto.`Quals$Qualification`
import com.belrivia.tags.io.v4.proto.`Resources$Assignment`
import com.belrivia.tags.io.v4.proto.`Resources$Company`
import com.belrivia.tags.io.v4.proto.`Resources$Crew`
import com.belrivia.tags.io.v4.proto.`Resources$Equipment`
import com.belrivia.tags.io.v4.proto.`Resources$Medical`
import com.belrivia.tags.io.v4.proto.`Resources$Organization`
import com.belrivia.tags.io.v4.proto.`Resources$Patient`
import com.belrivia.tags.io.v4.proto.`Resources$Personnel`
import app.entity.Assignment
import app.entity.BasicTag
import app.entity.ContactInfo
import app.entity.Crew
import app.entity.DecodedTag
import app.entity.Equipment
import app.entity.IdentifiedEntity
import app.entity.Location2
import app.entity.Medical
import app.entity.Organization
import app.entity.Patient
import app.entity.Qualification
import app.entity.Responder
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.util.Date

/**
 * Handles serializing a [IdentifiedEntity] to [ByteArray] of the protocol buffers schema.
 *
 * @property encoder The [ByteCodecState] written to the output ahead of the container.
 *
 * @see [IdentifiedEntity]
 */
class TagSerializer {

    /**
     * The header state is written to the output before the serialized container, so readers see
     * these bytes first.
     */
    @JvmField
    val encoder: ByteCodecState = ByteCodecState()
    /**
     * This builder is filled once per encode call, and its payload type and payload are set only
     * after the payload message is fully built.
     */
    @JvmField
    val containerBuilder: `Container$StiContainer`.Builder = `Container$StiContainer`.newBuilder()

    /**
     * All encoding happens in static helpers. Each build function returns a builder so callers can
     * nest the result or finish it with build().
     */
    companion object {

        /**
         * Converts a [Location2] into its [ByteString] representation in the form of "most
         * significant bits" and "least significant bits".
         *
         * @param location A [Location2] to convert.
         *
         * @throws IllegalArgumentException If the [Location2] is invalid.
         *
         * @return A [ByteString] representation of the two fields in big endian.
         */
        @JvmStatic
        fun uniqueIdBytes(location: Location2): ByteString {
            // Callers compare against INVALID first and omit the field instead, so this check only
            // fires when a caller skips that test.
            require(location != Location2.INVALID) { "uniqueId is invalid." }

            // Convert the two fields to a byte array.
            val bytes = ByteBuffer
                .allocate(java.lang.Long.BYTES * 2)
                .putLong(location.mostSigBits)
                .putLong(location.leastSigBits)
                .array()

            // The buffer is big endian by default. This gives 16 bytes with the most significant
            // half first; for example, mostSigBits 1 and leastSigBits 2 give seven zero bytes,
            // then 01, then seven zero bytes, then 02.
            return ByteString.copyFrom(bytes)
        }

        @JvmStatic
        fun buildQualification(qualification: Qualification): `Quals$Qualification`.Builder {
            val builder = `Quals$Qualification`.newBuilder()
            val code = qualification.code

            // Set the qualification code.
            builder.code = code

            // Copy all qualification metrics.
            val metricSet = qualification.metrics
            // Metrics are visited by index, so they are written in the index order of the
            // underlying array.
            for (i in 0 until metricSet.size) {
                val metric = metricSet.metrics.valueAt(i)
                val key = metric.id

                val metricBuilder = `Quals$QMetric`.newBuilder()
                metricBuilder.key = key

                // Each metric type code selects the value field to fill. Any other code throws
                // UnsupportedOperationException, which ends the whole encode rather than skipping
                // the metric.
                when (val type = metric.type) {
                    0 -> {
                        metricBuilder.valueType = `Quals$QMetric`.ValueType.BINARY
                        check(type == 0) { "The metric does not have a binary value." }

                        // Encode the metric value to bytes.
                        val rawBytes = metric.value as ByteArray
                        val bytes = com.google.protobuf.ByteString.copyFrom(rawBytes.copyOf())
                        metricBuilder.binaryValue = bytes
                    }
                    1 -> {
                        metricBuilder.valueType = `Quals$QMetric`.ValueType.BOOLEAN
                        check(type == 1) { "The metric does not have a boolean value." }
                        // A null value or a non-Boolean value fails the cast and throws.
                        metricBuilder.boolValue = metric.value as Boolean
                    }
                    2 -> {
                        metricBuilder.valueType = `Quals$QMetric`.ValueType.DATETIME

                        // Convert the metric value to a date.
                        val date = metric.date
                        val datetime = DateTimeConverter.toDateTime(date)
                        metricBuilder.datetimeValue = datetime
                    }
                    3 -> {
                        metricBuilder.valueType = `Quals$QMetric`.ValueType.INTEGER
                        check(type == 3) { "The metric does not have an integer value." }

                        // Extract the integer from the metric.
                        metricBuilder.intValue = metric.value as Int
                    }
                    4 -> {
                        metricBuilder.valueType = `Quals$QMetric`.ValueType.STRING
                        // String metrics read their value from the string property rather than
                        // from value.
                        metricBuilder.stringValue = metric.string
                    }
                    else -> throw UnsupportedOperationException(
                        "Metric type '$type' is not supported.")
                }

                // Add the qualification metric.
                builder.addMetric(metricBuilder.build())
            }

            return builder
        }

        @JvmStatic
        fun buildCrew(crew: Crew): `Resources$Crew`.CrewBuilder {
            val builder = `Resources$Crew`.newBuilder()

            // Copy the identity code.
            builder.identityCode = crew.identityCode

            // Copy the category.
            val category = crew.category
            // A category of 90 is left unset in the message. Every other value, including 0, is
            // copied.
            if (category != 90) {
                builder.category = category
            }

            // Copy the designation.
            val designation = crew.designation
            if (designation.isNotEmpty()) {
                builder.designation = designation
            }

            // Convert the date to DateTime and copy the expiration date.
            val date = crew.date
            if (date != null) {
                val datetime = DateTimeConverter.toDateTime(date)
                builder.expirationDate = datetime
            }

            // Copy the name.
            val name = crew.name
            if (name.isNotEmpty()) {
                builder.name = name
            }

            // Copy the resource type.
            val status = crew.resourceType
            // A resource type of 0 is treated as absent. Only non-zero values are converted before
            // being set.
            if (status != 0) {
                val code = CodeTables.tagResourceType(status)
                builder.resourceType = code
            }

            // Copy the subKind.
            val subKind = crew.subKind
            if (subKind.isNotEmpty()) {
                builder.subKind = subKind
            }

            // Copy the crew leader.
            val leader = crew.leader
            // The leader is added to people before any member and the has-leader mark is set, so
            // when the mark is present the leader is the first person in the list.
            if (leader != null) {
                builder.markHasLeader()
                val person = buildPersonnel(leader)
                builder.addPeople(person.build())
            }

            // Copy all crew members.
            val members = crew.members
            for (member in members) {
                // Determine what type of crew member this is.
                val memberType = member.javaClass
                // Members are matched on their exact class. A crew here may only hold equipment
                // and responders, so a nested crew or a subclass throws
                // UnsupportedOperationException and aborts the whole encode.
                when (memberType) {
                    Equipment::class.java -> {
                        val equipment = buildEquipment(member as Equipment)
                        builder.addEquipment(equipment.build())
                    }
                    Responder::class.java -> {
                        // A member equal to the leader is skipped, because the leader was already
                        // added at the head of people. Without this check the leader would appear
                        // twice.
                        if (member != leader) {
                            val responder = buildPersonnel(member as Responder)
                            builder.addPeople(responder.build())
                        }
                    }
                    else -> throw UnsupportedOperationException(
                        "Crew contains unsupported member type.")
                }
            }

            // Copy the organization.
            val organization = crew.organization
            if (organization != null) {
                val orgBuilder = buildOrganization(organization)
                builder.setOrganization(orgBuilder.build())
            }

            // Copy all qualifications.
            for (qualification in crew.qualifications) {
                val qualBuilder =
                    buildQualification(qualification)
                builder.addQualifications(qualBuilder.build())
            }

            return builder
        }

        @JvmStatic
        fun buildEquipment(equipment: Equipment): `Resources$Equipment`.Builder {
            val builder = `Resources$Equipment`.newBuilder()

            // Copy the identity code.
            builder.identityCode = equipment.identityCode

            // Copy the tag identifier.
            val id = equipment.tagId
            // A tag ID equal to INVALID is omitted rather than passed to uniqueIdBytes, which
            // would reject it.
            if (id != Location2.INVALID) {
                val idBytes = uniqueIdBytes(id)
                builder.tagId = idBytes
            }

            // Copy the category.
            val category = equipment.category
            if (category != 90) {
                builder.category = category
            }

            // Set the date in service.
            val start = if (equipment.hasDateInService) Date(equipment.dateInService) else null
            if (start != null) {
                val datetime = DateTimeConverter.toDateTime(start)
                builder.dateInService = datetime
            }

            // Set the date of manufacture.
            val end = if (equipment.hasDateOfManufacture) Date(equipment.dateOfManufacture) else null
            if (end != null) {
                val datetime = DateTimeConverter.toDateTime(end)
                builder.dateOfManufacture = datetime
            }

            // Copy the description.
            val designation = equipment.description
            if (designation.isNotEmpty()) {
                builder.description = designation
            }

            // Create the DateTime object.
            val date = equipment.date
            if (date != null) {
                val datetime = DateTimeConverter.toDateTime(date)
                builder.expirationDate = datetime
            }

            // Set the kind.
            val priority = equipment.kind
            // A kind of 0 is treated as absent.
            if (priority != 0) {
                builder.kind = priority
            }

            // Copy the make.
            val name = equipment.make
            if (name.isNotEmpty()) {
                builder.make = name
            }

            // Copy the model.
            val subKind = equipment.model
            if (subKind.isNotEmpty()) {
                builder.model = subKind
            }

            // Copy the organization.
            val organization = equipment.organization
            if (organization != null) {
                val orgBuilder = buildOrganization(organization)
                builder.organization = orgBuilder.build()
            }

            // Copy all qualifications.
            val qualifications = equipment.qualifications
            for (qualification in qualifications) {
                val qualBuilder =
                    buildQualification(qualification)
                builder.addQualifications(qualBuilder.build())
            }

            // Copy the resource type.
            val status = equipment.resourceType
            if (status != 0) {
                val code = CodeTables.tagResourceType(status)
                builder.resourceType = code
            }

            return builder
        }

        @JvmStatic
        fun buildContactInformation(info: ContactInfo): `Resources$Medical`.ContactInformation.ContactInformationBuilder {
            val builder = `Resources$Medical`.ContactInformation.newBuilder()

            // Copy the name.
            val name = info.name
            if (name.isNotEmpty()) {
                builder.setNameFrom(name)
            }

            // Copy all phone numbers.
            for ((key, value) in info.phoneNumbers) {
                val numBuilder = `Resources$Medical`.PhoneNumberInformation.newBuilder()

                numBuilder.setNumberFrom(key.number)
                numBuilder.setNumberClassFrom(value.toInt())

                // Copy the phone number to the parent builder.
                builder.addNumbersFrom(numBuilder.build())
            }

            return builder
        }

        @JvmStatic
        fun buildOrganization(org: Organization): `Resources$Organization`.Builder {
            val builder = `Resources$Organization`.newBuilder()

            // Determine the organization's vertical.
            val category = org.resourceCategory
            val rank = org.rank
            // Ranks 0 to 2 each select a fixed vertical, and any other rank gives 0. A vertical is
            // always set, even when it is 0.
            val vertical = when (rank) {
                0 -> 597L
                1 -> 596L
                2 -> 595L
                else -> 0L
            }

            // Copy the vertical.
            builder.setVertical(vertical)

            // Copy the category.
            if (category != 0) {
                builder.setCategory(category)
            }

            // Copy the country code.
            val countryCode = org.countryCode
            if (countryCode.isNotEmpty()) {
                builder.setCountryCode(countryCode)
            }

            // Copy the identity code.
            val identityCode = org.identityCode
            if (identityCode.isNotEmpty()) {
                builder.setIdentityCode(identityCode)
            }

            // Copy the organization name.
            val name = org.name
            if (name.isNotEmpty()) {
                builder.setName(name)
            }

            // Copy the territory code.
            val territoryCode = org.territoryCode
            if (territoryCode.isNotEmpty()) {
                builder.setTerritoryCode(territoryCode)
            }

            return builder
        }

        @JvmStatic
        fun buildPersonnel(resp: Responder): `Resources$Personnel`.PersonnelBuilder {
            val builder = `Resources$Personnel`.newBuilder()

            // Copy the identity code.
            builder.identityCode = resp.identityCode

            // Copy the tag identifier.
            val location = resp.tagId
            if (location != Location2.INVALID) {
                val bytes = uniqueIdBytes(location)
                builder.tagId = bytes
            }

            // Add all alternate IDs.
            val alternateIds = resp.alternateIds
            // One alternate ID message is added per map entry. The entry's key supplies the type
            // code and its value supplies the identifier.
            for ((key, value) in alternateIds) {
                val idBuilder = `Resources$Personnel`.AlternateID.newBuilder()

                // Copy the identifier value.
                idBuilder.identifier = value

                // Copy the identifier type.
                idBuilder.identifierType = key.code

                // Add the completed alternate identifier.
                builder.addAlternateIds(idBuilder.build())
            }

            // Set the birth date.
            val start = if (resp.hasBirthDate) Date(resp.birthDate) else null
            if (start != null) {
                val datetime = DateTimeConverter.toDateTime(start)
                builder.birthDate = datetime
            }

            // Copy the category.
            val category = resp.category
            if (category != 90) {
                builder.category = category
            }

            // Set the expiration date.
            val date = resp.date
            if (date != null) {
                val datetime = DateTimeConverter.toDateTime(date)
                builder.expirationDate = datetime
            }

            // Copy the last name.
            val lastName = resp.lastName
            if (lastName.isNotEmpty()) {
                builder.lastName = lastName
            }

            // Copy the first name.
            val phoneNumber = resp.firstName
            if (phoneNumber.isNotEmpty()) {
                builder.firstName = phoneNumber
            }

            // Copy the organization.
            val organization = resp.organization
            if (organization != null) {
                val orgBuilder = buildOrganization(organization)
                builder.organization = orgBuilder.build()
            }

            // Add all qualifications.
            for (qualification in resp.qualifications) {
                val qualBuilder =
                    buildQualification(qualification)
                builder.addQualifications(qualBuilder.build())
            }

            // Copy the rank.
            val email = resp.rank
            if (email.isNotEmpty()) {
                builder.rank = email
            }

            // Copy the resource type.
            if (resp.resourceType != 0) {
                val code = CodeTables.tagResourceType(resp.resourceType)
                builder.resourceType = code
            }

            // Copy the role.
            val fax = resp.role
            if (fax.isNotEmpty()) {
                builder.role = fax
            }

            // Copy the seat position.
            val pager = resp.seatPosition
            if (pager.isNotEmpty()) {
                builder.seatPosition = pager
            }

            return builder
        }

        /**
         * Encodes an [IdentifiedEntity] to a byte array of the protocol buffers schema.
         *
         * @param tag The [IdentifiedEntity] to encode.
         *
         * @throws TagWriteException If the tag does not implement a supported interface or an
         * error occurs trying to write to [ByteArrayOutputStream].
         * @throws UnsupportedOperationException If a crew member or metric type is not supported.
         *
         * @return A byte array of the tag's protocol buffers representation.
         */
        @JvmStatic
        @Throws(TagWriteException::class)
        fun encode(tag: DecodedTag): ByteArray {
            // 512 bytes is only the starting capacity, and the stream grows as the header and
            // container are written.
            val outputStream = ByteArrayOutputStream(512)

            // Create the serializer holding the encoder and the container builder.
            val serializer = TagSerializer()

            // Determine what type of tag we have and build up the protocol buffers container.
            val type: `Container$StiContainer`.PayloadType
            // Tags are matched on their exact runtime class, so a subclass of a supported type
            // falls to the else branch and is rejected with a TagWriteException.
            val payload: GeneratedMessageLite.Builder<*, *> = when (tag.javaClass) {
                Assignment::class.java -> {
                    type = `Container$StiContainer`.PayloadType.ASSIGNMENT
                    val assignment = tag as Assignment
                    val builder = `Resources$Assignment`.newBuilder()

                    // Set the expiration date.
                    val date = assignment.date
                    if (date != null) {
                        val datetime = DateTimeConverter.toDateTime(date)
                        builder.setExpirationDateFrom(datetime)
                    }

                    // Copy the identity code.
                    val identityCode = assignment.identityCode
                    if (identityCode.isNotEmpty()) {
                        builder.identityCode = identityCode
                    }

                    // Copy the name.
                    builder.name = assignment.name

                    builder
                }
                BasicTag::class.java -> {
                    type = `Container$StiContainer`.PayloadType.COMPANY
                    val basicTag = tag as BasicTag
                    val builder = `Resources$Company`.newBuilder()

                    // Copy the identity code.
                    builder.identityCode = basicTag.identityCode

                    // Copy the organization.
                    val org = basicTag.organization
                    // The organization is always built and attached for a basic tag. The other
                    // types attach it only when it is non-null.
                    val orgBuilder = buildOrganization(org)
                    val memo = orgBuilder.build()
                    builder.setOrganization(memo)

                    // Copy the tag identifier.
                    val id = basicTag.tagId
                    if (id != Location2.INVALID) {
                        val idBytes = uniqueIdBytes(id)
                        builder.tagId = idBytes
                    }

                    // Copy the category.
                    val category = basicTag.category
                    if (category != 90) {
                        builder.category = category
                    }

                    // Copy the designation.
                    val designation = basicTag.designation
                    if (designation.isNotEmpty()) {
                        builder.designation = designation
                    }

                    // Set the expiration date.
                    val date = basicTag.date
                    if (date != null) {
                        val datetime = DateTimeConverter.toDateTime(date)
                        builder.expirationDate = datetime
                    }

                    // Copy the name.
                    val name = basicTag.name
                    if (name.isNotEmpty()) {
                        builder.name = name
                    }

                    // Copy the resource type.
                    val resourceType = basicTag.resourceType
                    if (resourceType != 0) {
                        val code = CodeTables.tagResourceType(resourceType)
                        builder.resourceType = code
                    }

                    // Copy the subKind.
                    val subKind = basicTag.subKind
                    if (subKind.isNotEmpty()) {
                        builder.subKind = subKind
                    }

                    // Copy the crew leader.
                    val leader = basicTag.leader
                    // The leader goes first in people and the has-leader mark is set, matching the
                    // layout buildCrew produces.
                    if (leader != null) {
                        builder.markHasLeader()
                        val person = buildPersonnel(leader)
                        builder.addPeople(person.build())
                    }

                    // Copy all crew members.
                    val members = basicTag.members
                    for (member in members) {
                        // Determine what type of crew member this is.
                        val memberType = member.javaClass
                        when (memberType) {
                            Equipment::class.java -> {
                                val equipment = buildEquipment(member as Equipment)
                                builder.addEquipment(equipment.build())
                            }
                            Responder::class.java -> {
                                // A member equal to the leader is skipped, because the leader was
                                // already added first to people.
                                if (member != leader) {
                                    val resp = buildPersonnel(member as Responder)
                                    builder.addPeople(resp.build())
                                }
                            }
                            // Unlike a plain crew, a basic tag's members may include whole crews,
                            // which are encoded through buildCrew and added as nested crew
                            // messages.
                            Crew::class.java -> {
                                val crew = buildCrew(member as Crew)
                                builder.addCrew(crew.build())
                            }
                            else -> throw UnsupportedOperationException(
                                "Crew contains unsupported member type."
                            )
                        }
                    }

                    // Copy all qualifications.
                    for (qualification in basicTag.qualifications) {
                        val qualBuilder =
                            buildQualification(qualification)
                        builder.addQualification(qualBuilder.build())
                    }

                    builder
                }
                Crew::class.java -> {
                    type = `Container$StiContainer`.PayloadType.CREW
                    val crew = tag as Crew
                    buildCrew(crew)
                }
                Equipment::class.java -> {
                    type = `Container$StiContainer`.PayloadType.EQUIPMENT
                    val equipment = tag as Equipment
                    buildEquipment(equipment)
                }
                Medical::class.java -> {
                    type = `Container$StiContainer`.PayloadType.MEDICAL
                    val medical = tag as Medical
                    val builder = `Resources$Medical`.newBuilder()

                    // Copy the patient identity code.
                    builder.identityCodeFrom = medical.identityCode

                    // Copy all allergies.
                    val allergies = medical.allergies
                    // The allergy and medication lists are added only when they are non-empty.
                    if (allergies.isNotEmpty()) {
                        builder.addAllergiesFrom(allergies)
                    }

                    // Copy the blood type.
                    val bloodType = medical.bloodType
                    // The baseline message is created lazily, and it is attached only when at
                    // least one of blood type, blood pressure, respirations or resting pulse is
                    // present.
                    var baseInfo: `Resources$Medical`.BaseMedicalInformation.BaseMedicalInformationBuilder? = null
                    if (bloodType != BloodType.UNKNOWN) {
                        baseInfo = `Resources$Medical`.BaseMedicalInformation.newBuilder()

                        // Convert to int code before copying.
                        val code = bloodType.intCode
                        baseInfo.bloodTypeFrom = code
                    }

                    // Copy the blood pressure.
                    val pressure = medical.bloodPressure
                    if (pressure != null) {
                        if (baseInfo == null) {
                            baseInfo = `Resources$Medical`.BaseMedicalInformation.newBuilder()
                        }

                        val pressureBuilder = `Resources$Medical`.BloodPressure.newBuilder()

                        // Copy the diastolic component.
                        pressureBuilder.diastolicFrom = pressure.diastolic

                        // Copy the systolic component.
                        pressureBuilder.systolicFrom = pressure.systolic

                        // Add the blood pressure to the baseline information.
                        baseInfo.setBloodPressureFrom(pressureBuilder.build())
                    }

                    // Copy the number of respirations.
                    val rpm = medical.respirations
                    // Zero or negative respiration counts are treated as absent and are not
                    // written.
                    if (rpm > 0) {
                        if (baseInfo == null) {
                            baseInfo = `Resources$Medical`.BaseMedicalInformation.newBuilder()
                        }

                        baseInfo.respirationsFrom = rpm
                    }

                    // Copy the resting pulse.
                    val bpm = medical.restingPulse
                    // Zero or negative pulse values are treated as absent and are not written.
                    if (bpm > 0) {
                        if (baseInfo == null) {
                            baseInfo = `Resources$Medical`.BaseMedicalInformation.newBuilder()
                        }

                        baseInfo.setRestingPulseFrom(bpm)
                    }

                    if (baseInfo != null) {
                        // Add the baseline medical information message to the parent.
                        val baseMsg = baseInfo.build()
                        builder.setBaselineMedicalInfoFrom(baseMsg)
                    }

                    // Copy all emergency contacts.
                    val contacts = medical.emergencyContacts
                    for (contact in contacts) {
                        val contactBuilder =
                            buildContactInformation(contact)
                        builder.addEmergencyContactsFrom(contactBuilder.build())
                    }

                    // Set the expiration date.
                    val date = medical.date
                    if (date != null) {
                        val datetime = DateTimeConverter.toDateTime(date)
                        builder.expirationDateFrom = datetime
                    }

                    // Copy the gender.
                    val gender = medical.gender
                    // A gender of 0 is treated as absent.
                    if (gender != 0) {
                        builder.genderFrom = gender
                    }

                    // Copy the insurance carrier.
                    val carrier = medical.insuranceCarrier
                    val policyNumber = medical.policyNumber
                    val hasInsuranceCarrier = carrier.isNotEmpty()
                    val hasPolicyNumber = policyNumber.isNotEmpty()
                    // The carrier message is written when either the name or the policy number is
                    // non-empty. Each part is filled only if it is present.
                    if (hasInsuranceCarrier || hasPolicyNumber) {
                        val carrierBuilder = `Resources$Medical`.InsuranceCarrier.newBuilder()

                        if (hasInsuranceCarrier) {
                            carrierBuilder.nameFrom = carrier
                        }

                        if (hasPolicyNumber) {
                            carrierBuilder.policyNumberFrom = policyNumber
                        }

                        builder.insuranceCarrierFrom = carrierBuilder.build()
                    }

                    // Indicate whether the patient is an organ donor.
                    if (medical.organDonor) {
                        builder.markIsOrganDonor()
                    }

                    // Add all medications.
                    val meds = medical.medications
                    if (meds.isNotEmpty()) {
                        builder.addAllMedicationsFrom(meds)
                    }

                    // Copy the organization.
                    val org = medical.organization
                    if (org != null) {
                        val orgBuilder = buildOrganization(org)
                        builder.organizationFrom = orgBuilder.build()
                    }

                    // Copy the contact information for the patient's physician.
                    val physician = medical.physician
                    if (physician != null) {
                        val physicianBuilder =
                            buildContactInformation(physician)
                        builder.physicianFrom = physicianBuilder.build()
                    }

                    // Copy the religion.
                    val religion = medical.religion
                    if (religion.isNotEmpty()) {
                        builder.religionFrom = religion
                    }

                    builder
                }
                Organization::class.java -> {
                    type = `Container$StiContainer`.PayloadType.ORGANIZATION
                    val organization = tag as Organization
                    buildOrganization(organization)
                }
                Patient::class.java -> {
                    type = `Container$StiContainer`.PayloadType.PATIENT
                    val patient = tag as Patient
                    val builder = `Resources$Patient`.newBuilder()

                    // Build the postal address if the patient has one.
                    val address = patient.contact
                    if (address != null) {
                        val addressBuilder = `Resources$Patient`.PostalAddress.newBuilder()

                        // Copy the city.
                        val line1 = address.city
                        if (line1.isNotEmpty()) {
                            addressBuilder.cityFrom = line1
                        }

                        // Copy the country code.
                        val line2 = address.countryCode
                        if (line2.isNotEmpty()) {
                            addressBuilder.countryCodeFrom = line2
                        }

                        // Copy the postal code.
                        val line3 = address.postalCode
                        if (line3.isNotEmpty()) {
                            addressBuilder.postalCodeFrom = line3
                        }

                        // Copy the territory code.
                        val line4 = address.territoryCode
                        if (line4.isNotEmpty()) {
                            addressBuilder.territoryCodeFrom = line4
                        }

                        // Copy the address lines.
                        val line5 = address.address
                        if (line5.isNotEmpty()) {
                            // Split the value by new line and add each line to the postal
                            // address, dropping trailing empty lines.
                            val addressLines = line5.split("\n").dropLastWhile { it.isEmpty() }
                            // For example, "A\nB\n\n" gives the lines "A" and "B", while "A\n\nB"
                            // keeps its inner empty line and gives "A", "", "B".
                            for (addressLine in addressLines) {
                                addressBuilder.addLineFrom(addressLine)
                            }
                        }

                        // Set the address to the protocol buffer.
                        builder.addressFrom = addressBuilder.build()
                    }

                    // Set the birth date if one is present.
                    val birthDate = if (patient.hasBirthDate) Date(patient.birthDate) else null
                    if (birthDate != null) {
                        val datetime = DateTimeConverter.toDateTime(birthDate)
                        builder.birthDateFrom = datetime
                    }

                    // Set the expiration date if one is present.
                    val expiration = if (patient.hasExpirationTime) Date(patient.expirationTime) else null
                    if (expiration != null) {
                        val datetime = DateTimeConverter.toDateTime(expiration)
                        builder.expirationDateFrom = datetime
                    }

                    // Copy the first name.
                    val firstName = patient.firstName
                    if (firstName.isNotEmpty()) {
                        builder.firstNameFrom = firstName
                    }

                    // Copy the gender.
                    val gender = patient.gender
                    // The gender message is written only when the code is non-zero and its string
                    // is non-empty. Either one missing drops both.
                    if (gender != 0) {
                        // Ensure we have a string value for the gender.
                        val genderString = patient.genderText
                        if (genderString.isNotEmpty()) {
                            val genderBuilder = `Resources$Patient`.GenderValue.newBuilder()

                            // Set the gender code.
                            genderBuilder.codeFrom = gender

                            // Set the gender string value.
                            genderBuilder.valueFrom = genderString

                            builder.genderFrom = genderBuilder.build()
                        }
                    }

                    // Copy the identity code.
                    val identityCode = patient.identityCode
                    if (identityCode.isNotEmpty()) {
                        builder.identityCodeFrom = identityCode
                    }

                    // Copy the last name.
                    val lastName = patient.lastName
                    if (lastName.isNotEmpty()) {
                        builder.lastNameFrom = lastName
                    }

                    // Copy the parent identity code.
                    val parentIdentityCode = patient.parentIdentityCode
                    if (parentIdentityCode.isNotEmpty()) {
                        builder.parentIdentityCodeFrom = parentIdentityCode
                    }

                    // Copy the patient class.
                    val patientClass = patient.patientClass
                    if (patientClass != 0) {
                        // Convert the patient class to a string and copy it.
                        val patientClassString = when (patientClass) {
                            1 -> "A"
                            2 -> "C"
                            3 -> "I"
                            4 -> "P"
                            5 -> "G"
                            else -> throw IllegalArgumentException(
                                "Patient class does not have a string code.")
                        }
                        builder.patientClassFrom = patientClassString
                    }

                    // Copy all special needs.
                    val specialNeeds = patient.specialNeeds
                    if (specialNeeds.isNotEmpty()) {
                        builder.addAllSpecialNeeds(specialNeeds)
                    }

                    // Built the TriageValue, copy the triage level as a string, and copy the
                    // chief complaint as a string.
                    val triageBuilder = `Resources$Patient`.TriageValue.newBuilder()
                    triageBuilder.codeFrom = patient.triageLevel.toString()
                    val complaint = patient.complaint
                    if (complaint.isNotEmpty()) {
                        triageBuilder.valueFrom = complaint
                    }
                    builder.triageFrom = triageBuilder.build()

                    // Copy the triage time.
                    val triageTimeDate = Date(patient.triageTime)
                    val triageTime = DateTimeConverter.toDateTime(triageTimeDate)
                    builder.triageTimeFrom = triageTime

                    builder
                }
                Responder::class.java -> {
                    type = `Container$StiContainer`.PayloadType.PERSONNEL
                    val responder = tag as Responder
                    buildPersonnel(responder)
                }
                else -> throw TagWriteException("The tag does not implement a supported interface.")
            }

            // Set the payload type.
            serializer.containerBuilder.payloadType = type

            // Set the payload to the container.
            serializer.containerBuilder.payload = payload.build().toByteString()

            // Build the container.
            val container = serializer.containerBuilder.build()

            // The header must be written before the container. An IOException from either write is
            // rethrown wrapped in a TagWriteException.
            try {
                // Write the header to the stream.
                serializer.encoder.encodeTo(outputStream)

                // Write the content to the stream.
                container.writeTo(outputStream)
            } catch (ex: IOException) {
                throw TagWriteException(ex)
            }

            // The bytes returned are the header followed by the container message.
            return outputStream.toByteArray()
        }
    }
}
