/*
 * Loads the customer-service page's data: each request method runs one ServiceRepository call
 * inside launch and posts its result into a private MutableLiveData. The screen reads that
 * LiveData through a read-only getter, so only this class writes it. The factory lets
 * ViewModelProvider construct it with its repository.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cymezo.idPhotoVerify.model.PhoneNumberBean
import com.cymezo.idPhotoVerify.model.ProblemResponseBean
import com.cymezo.idPhotoVerify.respository.ServiceRepository

/** The customer-service page: the phone number and the questions and answers. */
class ServiceViewModel(private val serviceRepository: ServiceRepository) : BaseViewModel() {
    /**
     * lazy creates each LiveData on its first touch, whether that comes from the getter or from
     * the request.
     */
    private val phoneNumber by lazy { MutableLiveData<PhoneNumberBean>() }
    private val problems by lazy { MutableLiveData<ProblemResponseBean>() }

    fun phoneNumberLiveData(): LiveData<PhoneNumberBean> = phoneNumber

    fun problemsLiveData(): LiveData<ProblemResponseBean> = problems

    fun requestPhoneNumber() = launch {
        phoneNumber.value = serviceRepository.getNumbers()
    }

    /** The questions about the electronic photo. */
    fun requestProblems() = launch {
        problems.value = serviceRepository.getProblems("ele")
    }

    /**
     * Ignores modelClass and always returns a ServiceViewModel, hence the unchecked cast.
     */
    class ServiceVMFactory(private val serviceRepository: ServiceRepository) :
        ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = ServiceViewModel(serviceRepository) as T
    }
}
