/*
 * Decodes one tag from raw bytes into a DecodedTag. It reads a fixed-size header and checks it
 * against headerReader, then parses a protocol buffer container from the remaining bytes. Next it
 * dispatches on the container's payload type to a per-type parse that copies message fields into
 * an entity builder. Header, container and payload failures are rethrown as the tag library's own
 * exception types. Converters are built lazily and cached on the instance, and all but the patient
 * converter share one OrganizationMapper, so later parse calls reuse the same objects.
 */
package app.tags.convert

import androidx.activity.result.ConverterBase
import triage.TriageLevels
import com.google.android.gms.internal.mlkit_common.CodeTables
import com.google.protobuf.ByteString
import com.google.protobuf.InvalidProtocolBufferException
import com.belrivia.tags.BloodType
import com.belrivia.tags.io.HeaderException
import com.belrivia.tags.io.InvalidTagHeaderException
import com.belrivia.tags.io.TagReadException
import com.belrivia.tags.io.v4.InvalidContainerException
import com.belrivia.tags.io.v4.InvalidPayloadException
import com.belrivia.tags.io.v4.proto.`Container$StiContainer`
import com.belrivia.tags.io.v4.proto.`Resources$Assignment`
import com.belrivia.tags.io.v4.proto.`Resources$Company`
import com.belrivia.tags.io.v4.proto.`Resources$Crew`
import com.belrivia.tags.io.v4.proto.`Resources$Equipment`
import com.belrivia.tags.io.v4.proto.`Resources$Medical`
import com.belrivia.tags.io.v4.proto.`Resources$Organization`
import com.belrivia.tags.io.v4.proto.`Resources$Patient`
import com.belrivia.tags.io.v4.proto.`Resources$Personnel`

import app.entity.Assignment
import app.entity.BloodPressure
import app.entity.BasicTag
import app.entity.Crew
import app.entity.DecodedTag
import app.entity.Equipment
import app.entity.Location2
import app.entity.Medical
import app.entity.Organization
import app.entity.Patient
import app.entity.Responder
import app.values.NormalizedString
import app.values.StringUtils

import java.io.ByteArrayInputStream
import java.io.IOException

import parser.TagParser

/**
 * Decodes a series of TAGS bytes into a DecodedTag. This is a direct protocol buffer mapping.
 */
class TagDecoder : TagParser {
    /**
     * Supplies both the header length to read (size) and the check on the bytes read (matches);
     * parse uses nothing else from it.
     */
    private val headerReader = ByteCodecState()
    /**
     * Each converter field stays null until its getter first runs, then keeps the same instance
     * for every later parse call on this decoder.
     */
    private var assignmentConverter: AssignmentConverter? = null
    private var companyConverter: CompanyConverter? = null
    private var crewConverter: CrewConverter? = null
    private var equipmentConverter: EquipmentConverter? = null
    private var medicalConverter: MedicalConverter? = null
    private var organizationMapper: OrganizationMapper? = null
    private var patientConverter: PatientConverter? = null
    private var personnelConverter: PersonnelConverter? = null

    /**
     * Only the first size bytes of bytes are used, and the header is read before the container
     * because both come from the one stream in order.
     */
    @Throws(TagReadException::class)
    override fun parse(bytes: ByteArray, size: Int): DecodedTag {

        // Read in the header first, and compare it to what we expect. Run all required
        // validations.

        val tagBuffer = ByteArrayInputStream(bytes, 0, size)

        // Create an array to hold the header bytes and read in the expected number of bytes
        // from the array input stream. If we can't read that many bytes, or the header
        // doesn't match the expected value, throw.
        val headerMatches = try {

            // A single read may return fewer bytes than asked, so the loop repeats until the
            // buffer is full or read returns zero or less. For example, with an 8-byte header and
            // 5 bytes of input, the first read returns 5 and the next returns -1. The offset then
            // falls to 4, which is still below 8, so HeaderException is thrown.
            val headerSize = headerReader.size
            val headerBuffer = ByteArray(headerSize)
            var headerSizeRemaining = headerSize
            var headerOffset = 0
            do {
                val headerReadSize = try { tagBuffer.read(headerBuffer, headerOffset,
                    headerSizeRemaining) }
                catch (e: IOException) {
                    // Wrapping the IOException as HeaderException routes it through the outer
                    // catch, so it surfaces as InvalidTagHeaderException with the original error
                    // kept in the cause chain.
                    throw HeaderException("The header could not be read from the stream.",
                        e)
                }
                headerOffset += headerReadSize
                headerSizeRemaining = headerSize - headerOffset
            } while (headerReadSize > 0 && headerOffset < headerSize)
            if (headerOffset < headerSize) throw HeaderException(
                "Reached EOF unexpectedly." )
            // This is the value of the try expression: a header that was read in full but differs
            // yields false instead of throwing.
            headerReader.matches(headerBuffer)
        } catch (e: HeaderException) {

            // Rethrow a more specific exception that captures all previous exceptions.

            throw InvalidTagHeaderException(e)
        }
        // A mismatched header ends with the same exception type as an unreadable one, but with no
        // cause attached.
        if (!headerMatches)
            throw InvalidTagHeaderException()

        // Parse the STI container from the bytes following the header.

        val container = try {
            // parseFrom consumes everything after the header. InvalidProtocolBufferException is an
            // IOException, so a malformed container is reported here as InvalidContainerException,
            // not InvalidPayloadException.
            `Container$StiContainer`.parseFrom(tagBuffer)
        } catch (e: IOException) {
            throw InvalidContainerException(e)
        }

        // Ensure we have a non-empty payload, then parse it according to its type.

        if (container.payload.isEmpty) throw InvalidContainerException(
            "The container does not contain a payload.")
        val payloadBytes: ByteString = container.payload
        if (payloadBytes.isEmpty) throw InvalidContainerException(
            "The container has an empty payload.")

        // Each branch parses the payload bytes as the message matching payloadType. Crew,
        // equipment and personnel are wrapped directly with two null arguments. Any
        // UnsupportedOperationException raised inside the when, including the unknown-type branch,
        // becomes InvalidContainerException. Other runtime exceptions, such as the
        // IllegalArgumentException from parsePatient, pass out unwrapped.
        return try {

            when (container.payloadType) {
                `Container$StiContainer`.PayloadType.ASSIGNMENT -> parseAssignment(payloadBytes)
                `Container$StiContainer`.PayloadType.COMPANY -> parseCompany(payloadBytes)
                `Container$StiContainer`.PayloadType.CREW -> Crew(getCrewConverter().convertCrew(
                    `Resources$Crew`.parseFrom(payloadBytes)), null, null)
                `Container$StiContainer`.PayloadType.EQUIPMENT -> Equipment(getEquipmentConverter().convertEquipment(
                    `Resources$Equipment`.parseFrom(payloadBytes)), null, null)
                `Container$StiContainer`.PayloadType.MEDICAL -> parseMedical(payloadBytes)
                // The organization is built by the static companion function, so the resulting
                // entity does not depend on any state held by the cached mapper instance.
                `Container$StiContainer`.PayloadType.ORGANIZATION -> {
                    getOrganizationMapper()
                    Organization(OrganizationMapper.buildOrganization(
                        `Resources$Organization`.parseFrom(payloadBytes)))
                }
                `Container$StiContainer`.PayloadType.PATIENT -> parsePatient(payloadBytes)
                `Container$StiContainer`.PayloadType.PERSONNEL -> Responder(getPersonnelConverter().convertPersonnel(
                    `Resources$Personnel`.parseFrom(payloadBytes)), null, null)
                else -> throw UnsupportedOperationException("Unknown payload type.")
            }
        } catch (e: InvalidProtocolBufferException) {

            // Preserve the protocol buffer exception as the cause, then report that we could
            // not parse the payload.

            throw InvalidPayloadException(e)

        } catch (e: UnsupportedOperationException) {

            // Our version of the library does not support the resource type.

            throw InvalidContainerException(e)
        }
    }

    /**
     * This getter follows the same lazy pattern as the others: create the converter on first use
     * with the shared mapper, then return the cached one.
     */
    private fun getAssignmentConverter(): AssignmentConverter {
         if (assignmentConverter == null) {
             assignmentConverter = AssignmentConverter(
                 getOrganizationMapper())
         }
        return assignmentConverter!!
    }

    /**
     * Building the company converter also creates the mapper and the equipment, personnel and crew
     * converters if they are absent. The crew converter pulls the same cached equipment and
     * personnel instances, so company and crew share them.
     */
    private fun getCompanyConverter(): CompanyConverter {
        if (companyConverter == null) {
            companyConverter = CompanyConverter(
                getOrganizationMapper(),
                getEquipmentConverter(),
                getPersonnelConverter(),
                getCrewConverter())
        }
        return companyConverter!!
    }

    private fun getCrewConverter(): CrewConverter {
        if (crewConverter == null) {
            crewConverter = CrewConverter(
                getOrganizationMapper(),
                getEquipmentConverter(),
                getPersonnelConverter())
        }
        return crewConverter!!
    }

    /**
     * Unlike most getters this one is public, but it returns the same cached instance that the
     * crew and company converters receive.
     */
    fun getEquipmentConverter(): EquipmentConverter {
        if (equipmentConverter == null) {
            equipmentConverter = EquipmentConverter(
                getOrganizationMapper())
        }
        return equipmentConverter!!
    }

    private fun getMedicalConverter(): MedicalConverter {
        if (medicalConverter == null) {
            medicalConverter = MedicalConverter(
                getOrganizationMapper())
        }
        return medicalConverter!!
    }

    /**
     * This is the root of the converter graph: every converter except PatientConverter is
     * constructed with this one instance.
     */
    fun getOrganizationMapper(): OrganizationMapper {
        if (organizationMapper == null) {
            organizationMapper = OrganizationMapper()
        }
        return organizationMapper!!
    }

    /**
     * This is the only converter built without the organization mapper.
     */
    private fun getPatientConverter(): PatientConverter {
        if (patientConverter == null) {
            patientConverter = PatientConverter()
        }
        return patientConverter!!
    }

    fun getPersonnelConverter(): PersonnelConverter {
        if (personnelConverter == null) {
            personnelConverter = PersonnelConverter(
                getOrganizationMapper())
        }
        return personnelConverter!!
    }

    @Throws(InvalidProtocolBufferException::class)
    fun parseAssignment(string: ByteString): Assignment {
        // Keep the converter cache populated; the mapping itself is done here.
        getAssignmentConverter()
        // A malformed assignment message throws InvalidProtocolBufferException here, which parse
        // reports as InvalidPayloadException.
        val assignment = `Resources$Assignment`.parseFrom(string)
        val identityCode = assignment.identityCode
        val normalizedIdentityCode = NormalizedString.Factory.fromString(identityCode)
        val name = assignment.name
        val normalizedName = NormalizedString.Factory.fromString(name)
        val builder = Assignment.Builder()

        // Fall back to the identity code when the assignment has no name.

        if (normalizedName.isEmpty()) {
            // An empty name falls back to the identity code for both the name and the display
            // name. The name gets the NormalizedString value, while the display name gets
            // StringUtils.trim of the raw text.
            builder.setName(normalizedIdentityCode.value)
            builder.displayName = StringUtils.trim(identityCode)
        } else {
            builder.setName(normalizedName.value)
            builder.displayName = StringUtils.trim(name)
        }
        // The expiration date is copied only when the field is present, and the result of toDate
        // is passed to the builder unchanged.
        if (assignment.hasExpirationDate()) {
            builder.setDate(DateTimeConverter.toDate(assignment.expirationDate))
        }
        return Assignment(builder)
    }

    @Throws(InvalidProtocolBufferException::class)
    fun parseCompany(string: ByteString): BasicTag {
        // The company converter is fetched first because the crews, equipment and personnel below
        // are converted through it.
        val converter = getCompanyConverter()
        val company = `Resources$Company`.parseFrom(string)
        val builder = BasicTag.CompanyBuilder()
        ResourceGroupConverter.setNames(builder, company.identityCode, company.name)
        // A tag id that readId returns as null aborts the parse with NullPointerException, which
        // is not one of the exceptions parse catches.
        val tagId = ConverterBase.readId(company.tagId) ?: throw NullPointerException("tagId is null.")
        builder.tagId = tagId
        builder.category = CodeTables.checkCategory(CodeTables.checkCategory(company.category))
        builder.designation = StringUtils.trim(company.designation)
        builder.setResourceType(CodeTables.appResourceType(company.resourceType))
        builder.subKind = StringUtils.trim(company.subKind)
        val uid = ConverterBase.readId(company.uid)
        // A missing uid is stored as Location2.EMPTY rather than null.
        builder.location = uid ?: Location2.EMPTY
        // Qualifications are added before members, equipment and personnel, all on the same
        // builder.
        ResourceConverter.addQualifications(builder, company.qualificationsList)
        val crewsList = company.crewsList
        // The guard skips the loop for an empty crews list, and each crew is converted and
        // appended in message order.
        if (!ConverterBase.isNullOrEmpty(crewsList)) {
            for (crew in crewsList) {
                val crewBuilder = converter.crewConverter.convertCrew(crew)
                builder.members.add(crewBuilder)
            }
        }
        // Equipment and personnel are added by the company converter; hasLeader is passed through
        // unchanged for it to interpret.
        converter.addEquipment(builder, company.equipmentList)
        val peopleList = company.peopleList
        val hasLeader = company.hasLeader
        converter.addPersonnel(builder, peopleList, hasLeader)
        if (company.hasExpirationDate()) {
            builder.setDate(DateTimeConverter.toDate(company.expirationDate))
        }
        // The organization is left unset on the builder unless the message carries one.
        if (company.hasOrganization()) {
            val organization = company.organization
            builder.organization = OrganizationMapper.buildOrganization(organization)
        }
        return BasicTag(builder)
    }

    @Throws(InvalidProtocolBufferException::class)
    fun parseMedical(string: ByteString): Medical {
        // Like parseAssignment, this calls the getter only to ensure the cached converter exists;
        // the contact conversion below uses a static function.
        getMedicalConverter()
        val medical = `Resources$Medical`.parseFrom(string)
        val builder = Medical.Builder()
        var gender = medical.gender
        // Any gender other than 1 or 2 is stored as 0. For example, 7 becomes 0 before checkGender
        // runs.
        if (gender != 1 && gender != 2) {
            gender = 0
        }
        CodeTables.checkGender(gender)
        builder.gender = gender
        builder.setIdentityCode(medical.identityCode)
        builder.organDonor = medical.isOrganDonor
        builder.religion = StringUtils.trim(medical.religion)
        if (medical.hasBaselineMedicalInfo()) {
            val baselineMedicalInfo = medical.baselineMedicalInfo
            // An unrecognised blood type integer gives null from fromInt and is stored as
            // BloodType.UNKNOWN.
            val type = BloodType.fromInt(baselineMedicalInfo.bloodType)
            builder.bloodType = type ?: BloodType.UNKNOWN
            // Negative vitals are clamped to zero, so respirations of -3 are stored as 0.
            builder.respirations = Math.max(baselineMedicalInfo.respirations, 0)
            builder.restingPulse = Math.max(baselineMedicalInfo.restingPulse, 0)
            // Without a bloodPressure submessage, the builder's bloodPressure field is not
            // assigned at all.
            if (baselineMedicalInfo.hasBloodPressure()) {
                val bloodPressure = baselineMedicalInfo.bloodPressure
                val diastolic = bloodPressure.diastolic
                val systolic = bloodPressure.systolic
                // Blood pressure is kept only when both values are positive; for example diastolic
                // 80 with systolic 0 is stored as null. The constructor takes systolic first.
                builder.bloodPressure =
                    if (diastolic > 0 && systolic > 0) BloodPressure(systolic, diastolic) else null
            }
        }
        // Allergy and medication strings are copied as given, with no trimming, unlike the other
        // text fields.
        val allergiesList = medical.allergiesList
        if (!ConverterBase.isNullOrEmpty(allergiesList)) {
            builder.allergies.addAll(allergiesList)
        }
        val emergencyContactsList = medical.emergencyContactsList
        if (!ConverterBase.isNullOrEmpty(emergencyContactsList)) {
            val emergencyContacts = builder.emergencyContacts
            // Contacts that convertContactInformation returns as null are dropped, so the list may
            // end up shorter than the message's list.
            for (information in emergencyContactsList) {
                val contact = MedicalConverter.convertContactInformation(information)
                if (contact != null) {
                    emergencyContacts.add(contact)
                }
            }
        }
        if (medical.hasExpirationDate()) {
            builder.setDate(DateTimeConverter.toDate(medical.expirationDate))
        }
        if (medical.hasInsuranceCarrier()) {
            val insuranceCarrier = medical.insuranceCarrier
            builder.insuranceCarrier = StringUtils.trim(insuranceCarrier.name)
            builder.policyNumber = StringUtils.trim(insuranceCarrier.policyNumber)
        }
        val medicationsList = medical.medicationsList
        if (!ConverterBase.isNullOrEmpty(medicationsList)) {
            builder.medications.addAll(medicationsList)
        }
        if (medical.hasOrganization()) {
            val organization = medical.organization
            builder.organization = OrganizationMapper.buildOrganization(organization)
        }
        // The physician is assigned whatever convertContactInformation returns, which may be null,
        // unlike emergency contacts where null results are skipped.
        if (medical.hasPhysician()) {
            builder.physician = MedicalConverter.convertContactInformation(medical.physician)
        }
        return Medical(builder)
    }

    @Throws(InvalidProtocolBufferException::class)
    fun parsePatient(string: ByteString): Patient {
        getPatientConverter()
        val patient = `Resources$Patient`.parseFrom(string)
        val builder = Patient.PatientBuilder()
        builder.firstName = StringUtils.trim(patient.firstName)
        // Identity codes go through trimUpper, while the name fields use plain trim.
        val identityCode = StringUtils.trimUpper(patient.identityCode)
        if (builder.identityCode != identityCode) {
            builder.identityCode = identityCode
        }
        builder.lastName = StringUtils.trim(patient.lastName)
        builder.parentIdentityCode = StringUtils.trimUpper(patient.parentIdentityCode)
        builder.setPatientClass(CodeTables.patientClassCode(patient.patientClass))
        // Address fields are written only when the message has an address; otherwise the contact
        // builder keeps its existing values.
        if (patient.hasAddress()) {
            val address = patient.address
            val city = address.city
            val addressBuilder = builder.contactBuilder
            addressBuilder.city = StringUtils.trim(city)
            val countryCode = StringUtils.trimUpper(address.countryCode)
            val countryCodeLength = countryCode.length
            // After trimUpper the country code must be empty or exactly two characters; a
            // three-character code throws IllegalArgumentException.
            if (countryCodeLength != 0 && countryCodeLength != 2) {
                throw IllegalArgumentException("Invalid country code.")
            }
            addressBuilder.countryCode = countryCode
            addressBuilder.postalCode = StringUtils.trim(address.postalCode)
            val territoryCode = StringUtils.trimUpper(address.territoryCode)
            val territoryCodeLength = territoryCode.length
            // The same length rule applies as for the country code: empty or exactly two
            // characters, otherwise the whole parse throws.
            if (territoryCodeLength != 0 && territoryCodeLength != 2) {
                throw IllegalArgumentException("Invalid territory code.")
            }
            addressBuilder.territoryCode = territoryCode

            // Join the non-empty address lines, one per line.

            val linesList: Iterable<Any?>? = address.linesList
            // Null entries and empty strings are skipped, and a newline is placed only between
            // kept lines. For example, ["A", "", "B"] gives "A\nB", which is then trimmed.
            val lines = if (linesList == null) {
                ""
            } else {
                val linesBuilder = StringBuilder(256)
                for (line in linesList) {
                    if (line != null) {
                        val text = line.toString()
                        if (text.length > 0) {
                            if (linesBuilder.length > 0) {
                                linesBuilder.append('\n')
                            }
                            linesBuilder.append(text)
                        }
                    }
                }
                linesBuilder.toString()
            }
            addressBuilder.address = StringUtils.trim(lines)
        }
        // A present birth date that toDate cannot produce clears hasBirthDate instead of failing,
        // so callers must check the flag before using birthDate.
        if (patient.hasBirthDate()) {
            val date = DateTimeConverter.toDate(patient.birthDate)
            if (date == null) {
                builder.hasBirthDate = false
            } else {
                builder.hasBirthDate = true
                builder.birthDate = date.time
            }
        }
        // The expiration uses the same rule as the birth date: the flag follows whether toDate
        // returned a value, and the time is set only when it did.
        if (patient.hasExpirationDate()) {
            val date = DateTimeConverter.toDate(patient.expirationDate)
            builder.hasExpirationTime = date != null
            if (date != null) builder.expirationTime = date.time
        }
        // Gender follows the same rule as in parseMedical, but reads the code from the gender
        // submessage and is applied only when the field is present.
        if (patient.hasGender()) {
            var code = patient.gender.code
            if (code != 1 && code != 2) {
                code = 0
            }
            CodeTables.checkGender(code)
            builder.gender = code
        }
        val specialNeedsList = patient.specialNeedsList
        if (!ConverterBase.isNullOrEmpty(specialNeedsList)) {
            builder.specialNeeds.addAll(specialNeedsList)
        }
        // The triage code is mapped and then validated by checkValid before it reaches the
        // builder.
        if (patient.hasTriage()) {
            val triage = TriageLevels.fromCode(patient.triage.code)
            TriageLevels.checkValid(triage)
            builder.triageLevel = triage
        }
        // Triage time uses the same flag-and-time pattern as the birth date.
        if (patient.hasTriageTime()) {
            val date = DateTimeConverter.toDate(patient.triageTime)
            if (date == null) {
                builder.hasTriageTime = false
            } else {
                builder.hasTriageTime = true
                builder.triageTime = date.time
            }
        }
        return Patient(builder)
    }
}
