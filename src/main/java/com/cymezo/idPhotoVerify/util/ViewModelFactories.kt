/*
 * Builds ViewModel factories for the app's screens, each wired to its repository. The database is
 * opened once, when the object is first used. The main, product and order factories get the spec
 * DAO from that shared database, and the other factories get repositories obtained without
 * arguments. Every call builds a new factory, so callers should not expect the same factory
 * instance back.
 */
package com.cymezo.idPhotoVerify.util

import com.cymezo.idPhotoVerify.IDApplication
import com.cymezo.idPhotoVerify.db.IdPhotoDataBase
import com.cymezo.idPhotoVerify.respository.CameraRepository
import com.cymezo.idPhotoVerify.respository.ChangeBgRepository
import com.cymezo.idPhotoVerify.respository.CropRepository
import com.cymezo.idPhotoVerify.respository.FeedBackRepository
import com.cymezo.idPhotoVerify.respository.MainRepository
import com.cymezo.idPhotoVerify.respository.OrderRepository
import com.cymezo.idPhotoVerify.respository.PayRepository
import com.cymezo.idPhotoVerify.respository.PreviewRepository
import com.cymezo.idPhotoVerify.respository.PrintRepository
import com.cymezo.idPhotoVerify.respository.ProductRepository
import com.cymezo.idPhotoVerify.respository.SearchRepository
import com.cymezo.idPhotoVerify.respository.ServiceRepository
import com.cymezo.idPhotoVerify.respository.SettingRepository
import com.cymezo.idPhotoVerify.respository.SpecDetailRepository
import com.cymezo.idPhotoVerify.viewmodel.CameraViewModel
import com.cymezo.idPhotoVerify.viewmodel.ChangeBgViewModel
import com.cymezo.idPhotoVerify.viewmodel.CropViewModel
import com.cymezo.idPhotoVerify.viewmodel.FeedBackViewModel
import com.cymezo.idPhotoVerify.viewmodel.MainViewModel
import com.cymezo.idPhotoVerify.viewmodel.OrderViewModel
import com.cymezo.idPhotoVerify.viewmodel.PayViewModel
import com.cymezo.idPhotoVerify.viewmodel.PreviewViewModel
import com.cymezo.idPhotoVerify.viewmodel.PrintViewModel
import com.cymezo.idPhotoVerify.viewmodel.ProductViewModel
import com.cymezo.idPhotoVerify.viewmodel.SearchViewModel
import com.cymezo.idPhotoVerify.viewmodel.ServiceViewModel
import com.cymezo.idPhotoVerify.viewmodel.SettingViewModel
import com.cymezo.idPhotoVerify.viewmodel.SpecDetailViewModel

object  ViewModelFactories{

        /**
         * Runs once, on first access to any member of this object. IDApplication.appContext must
         * already be set by then, or the !! throws, and that failure surfaces from whichever
         * factory method is called first.
         */
        private var database: IdPhotoDataBase =
            IdPhotoDataBase.getDatabase(IDApplication.appContext.get()!!)

        /**
         * Gives the main screen's repository the spec DAO from the database held in this object.
         */
        fun mainViewModelFactory(): MainViewModel.MainVMFactory
        {
            return MainViewModel.MainVMFactory(MainRepository.getInstance(database.specDao()))
        }

        /**
         * Calls SearchRepository.getInstance with no arguments, so the search screen does not use
         * the database field.
         */
        fun searchViewModelFactory(): SearchViewModel.SearchViewModelFactory
        {
            return SearchViewModel.SearchViewModelFactory(SearchRepository.getInstance())
        }

        fun settingViewModelFactory(): SettingViewModel.SettingVMFactory
        {
            return SettingViewModel.SettingVMFactory(SettingRepository.getInstance())
        }

        /**
         * Like the main and order factories, this passes database.specDao(), so all three work on
         * the same DAO source.
         */
        fun productViewModelFactory(): ProductViewModel.ProductVMFactory
        {
            return ProductViewModel.ProductVMFactory(ProductRepository.getInstance(database.specDao()))
        }

        /**
         * The camera, crop, background-change and preview factories each take a repository
         * obtained without arguments.
         */
        fun cameraViewModelFactory(): CameraViewModel.CameraVMFactory
        {
            return CameraViewModel.CameraVMFactory(CameraRepository.getInstance())
        }

        fun cropViewModelFactory(): CropViewModel.CropVMFactory
        {
            return CropViewModel.CropVMFactory(CropRepository.getInstance())
        }

        fun changeBgViewModelFactory(): ChangeBgViewModel.ChangeBgVMFactory
        {
            return ChangeBgViewModel.ChangeBgVMFactory(ChangeBgRepository.getInstance())
        }

        fun previewViewModelFactory(): PreviewViewModel.PreviewVMFactory
        {
            return PreviewViewModel.PreviewVMFactory(PreviewRepository.getInstance())
        }

        /**
         * Passes the same spec DAO as the main and product factories, so order data comes from the
         * shared database.
         */
        fun orderViewModelFactory(): OrderViewModel.OrderVMFactory
        {
            return OrderViewModel.OrderVMFactory(OrderRepository.getInstance(database.specDao()))
        }

        /**
         * The pay and print factories follow the no-argument repository pattern. Nothing in this
         * object links them to the database.
         */
        fun payViewModelFactory(): PayViewModel.PayVMFactory
        {
            return PayViewModel.PayVMFactory(PayRepository.getInstance())
        }

        fun printViewModelFactory(): PrintViewModel.PrintVMFactory
        {
            return PrintViewModel.PrintVMFactory(PrintRepository.getInstance())
        }

        /**
         * The service and feedback factories also take repositories obtained without arguments.
         */
        fun serviceViewModelFactory(): ServiceViewModel.ServiceVMFactory
        {
            return ServiceViewModel.ServiceVMFactory(ServiceRepository.getInstance())
        }

        fun feedBackViewModelFactory(): FeedBackViewModel.FeedBackVMFactory
        {
            return FeedBackViewModel.FeedBackVMFactory(FeedBackRepository.getInstance())
        }

        /**
         * The spec detail factory gets no DAO here, unlike the main, product and order factories.
         */
        fun specDetailViewModelFactory(): SpecDetailViewModel.SpecDetailVMFactory
        {
            return SpecDetailViewModel.SpecDetailVMFactory(SpecDetailRepository.getInstance())
        }

}
