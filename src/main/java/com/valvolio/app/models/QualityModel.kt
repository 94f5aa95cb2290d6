/*
 * Pairs a data quality status with its reason; both properties are mutable vars.
 */
package com.valvolio.app.models

import com.brameren.pcast.DataQualityReason
import com.brameren.pcast.DataQualityStatus

data class QualityModel(var dataQualityStatus: DataQualityStatus, var dataQualityReason: DataQualityReason)
